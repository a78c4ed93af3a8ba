/*
 * Tests the Barcode custom field on the edit screen. Its button asks whether to scan or type. A
 * scan starts the ZXing scanner through IntentIntegrator, and the result fills the field that
 * asked, including one nested in a conditional checkbox's items. A result under another request
 * code leaves the field alone. Setup registers a scanner activity so IntentIntegrator finds one to
 * start.
 */
package com.obvalin

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.google.zxing.integration.android.IntentIntegrator
import com.obvalin.activities.EditTaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BarcodeTest {
    private lateinit var screen: EditTaskActivity

    @Before
    fun openWithBarcodes() {
        // Matches the scan intent that IntentIntegrator sends to the ZXing app.
        val scanner = Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(context.packageManager).addResolveInfoForIntent(scanner, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.zxing.client.android"; name = "CaptureActivity" }
        })
        // Custom field views are built only when update_custom_field is true.
        settings("update_custom_field" to true)
        // Field 0 is the top-level seal barcode. Field 1 is a conditional checkbox already set to
        // Box, and its items include a nested box code barcode.
        screen = openScreen(storeTask(3, customFields("""{"label":"seal","data_type":"Barcode"}""",
            """{"label":"kind","data_type":"Conditional-Checkbox","fleet_data":"Box","child_items":[
                {"id":"b","value":"Box","items":[{"label":"note","data_type":"Text"},{"label":"box code","data_type":"Barcode"}]}]}""")))
    }

    @Test
    fun aScanFillsTheBarcodeFieldAndIsSaved() {
        assertEquals("ABC-123", scan(topLevel(), "ABC-123"))
        val api = startApi()
        save(screen)
        val seal = metaDataItems(api.jobs["101"]!!)[0]
        assertEquals("ABC-123", seal.getString("fleet_data"))
        api.stop()
    }

    @Test
    fun manuallyFocusesTheBox() {
        // The negative button means typing by hand: the box takes focus and no scanner starts.
        choose(prompt(topLevel()), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(box(topLevel()).isFocused)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aScanLandsInTheFieldThatAskedForIt() {
        // Child 2 of the conditional field holds its items; item 1 is the nested barcode.
        val items = (screen.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask).getChildAt(1) as ViewGroup).getChildAt(2) as ViewGroup
        val nested = items.getChildAt(1) as ViewGroup
        assertEquals("N-1", scan(nested, "N-1"))
        // Scanning the top-level field afterwards must leave the nested value in place.
        assertEquals("T-1", scan(topLevel(), "T-1"))
        assertEquals("N-1", box(nested).text.toString())
    }

    @Test
    fun aResultForAnotherRequestIsNoScan() {
        prompt(topLevel())
        val other = Intent("other")
        // A result under request code 99 must not be taken as a scan, even after the prompt was
        // shown.
        screen.startActivityForResult(other, 99)
        shadowOf(screen).receiveResult(other, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "X-9"))
        assertEquals("", box(topLevel()).text.toString())
    }

    private fun topLevel() = screen.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask).getChildAt(0) as ViewGroup

    /**
     * These helpers assume child 1 of a field is its text box and child 2 its scan button.
     */
    private fun box(field: ViewGroup) = field.getChildAt(1) as EditText

    private fun prompt(field: ViewGroup): AlertDialog {
        field.getChildAt(2).performClick()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun choose(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idles the main looper so work the button posts runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Scans through the prompt and the scanner; gives what the field then shows. */
    private fun scan(field: ViewGroup, contents: String): String {
        choose(prompt(field), DialogInterface.BUTTON_POSITIVE)
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode)
        // The scanner must be started with orientation unlocked.
        assertFalse(started.intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true))
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
        return box(field).text.toString()
    }
}
