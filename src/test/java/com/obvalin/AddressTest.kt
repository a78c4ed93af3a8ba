/*
 * Robolectric tests of the task address flow on the edit screen. Tapping the address field or row
 * opens GetAddress only when the fleet settings carry a map key. GetAddress returns an address
 * only when its geocoder found one. A returned address and its coordinates are then sent on save,
 * under keys chosen by job type. Sent requests are read from the api object's jobs map, keyed by
 * task id.
 */
package com.obvalin

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.android.gms.maps.model.LatLng
import com.obvalin.activities.addNewTask.GetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    @Test
    fun withoutAMapKeyNothingOpens() {
        // No fleet_info is set here, so the click must show the missing-key toast and start
        // nothing.
        val screen = openScreen(storeTask(0))
        screen.findViewById<View>(R.id.metAddressEditTask).performClick()
        assertEquals("The map key of your fleet is missing", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theAddressScreenOpensForTheTaskType() {
        // The key sits at map.googleKey inside the fleet_info JSON text.
        settings("fleet_info" to """{"map":{"googleKey":"key-1"}}""")
        // Job type 0 opens a pickup address, 1 a delivery address and 3 a plain address.
        for ((jobType, addressType) in listOf(0 to "pickup", 1 to "delivery", 3 to "address")) {
            val screen = openScreen(storeTask(jobType))
            screen.findViewById<View>(R.id.llAddressEditTask).performClick()
            val started = shadowOf(screen).nextStartedActivityForResult
            // 520 is the request code the edit screen must use to start the address screen.
            assertEquals(520, started.requestCode)
            assertEquals(GetAddress::class.java.name, started.intent.component!!.className)
            assertEquals("1 Main St", started.intent.getStringExtra("address"))
            assertEquals(addressType, started.intent.getStringExtra("address_type"))
        }
    }

    @Test
    fun theAddressScreenReturnsAFoundAddressOnly() {
        // No geocoder result is set yet, so confirming "Nowhere" must toast and leave the screen
        // open.
        val intent = Intent(context, GetAddress::class.java).putExtra("address", "Nowhere").putExtra("address_type", "pickup")
        val screen = Robolectric.buildActivity(GetAddress::class.java, intent).setup().get()
        assertEquals("Pickup address", screen.title)
        screen.findViewById<View>(R.id.btnConfirmGetAddress).performClick()
        assertEquals("No place was found for this address", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        // screen.geocoder exposes the screen's Geocoder, so the shadow can feed it one found
        // address.
        shadowOf(screen.geocoder).setFromLocation(listOf(Address(Locale.US).apply {
            setAddressLine(0, "1 Harbour Rd, Port")
            latitude = 1.25
            longitude = 103.5
        }))
        screen.findViewById<EditText>(R.id.etAddressGetAddress).setText("1 Harbour")
        screen.findViewById<View>(R.id.btnConfirmGetAddress).performClick()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("1 Harbour Rd, Port", result.getStringExtra("selected_address"))
        // Coordinates come back as a LatLng parcelable; only the longitude is checked here.
        assertEquals(103.5, result.getParcelableExtra<LatLng>("selected_latlng")!!.longitude, 0.0)
    }

    @Test
    fun aPickedAddressIsSavedWithItsCoordinates() {
        val api = startApi()
        settings("fleet_info" to """{"map":{"googleKey":"key-1"}}""")
        // Pickups (type 0) send job_pickup_latitude, job_pickup_longitude and job_pickup_address.
        // Type 3 sends latitude, longitude and customer_address.
        for ((jobType, latitudeKey) in listOf(0 to "job_pickup_latitude", 3 to "latitude")) {
            val screen = openScreen(storeTask(jobType))
            val picked = Bundle().apply {
                putString("selected_address", "1 Harbour Rd, Port")
                putParcelable("selected_latlng", LatLng(1.25, 103.5))
            }
            screen.findViewById<View>(R.id.metAddressEditTask).performClick()
            val started = shadowOf(screen).nextStartedActivityForResult.intent
            // Delivers the picked address as if GetAddress had finished with RESULT_OK.
            shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().putExtras(picked))
            assertEquals("1 Harbour Rd, Port", screen.findViewById<EditText>(R.id.metAddressEditTask).text.toString())
            save(screen)
            // remove() clears the entry, so the next job type's save is checked on its own.
            val sent = api.jobs.remove("101")!!
            // Coordinates are sent as decimal text: 1.25 goes as "1.25".
            assertEquals("1.25", sent[latitudeKey])
            assertEquals("103.5", sent[latitudeKey.replace("latitude", "longitude")])
            assertEquals("1 Harbour Rd, Port", sent[if (jobType == 0) "job_pickup_address" else "customer_address"])
        }
        api.stop()
    }
}
