/*
 * The hosting activity implements this, and views cast their context to it. Before a scan or
 * playback, a view names the acting field through setCustomFieldPosition (top level) or
 * setConditionalItemPosition (inside a conditional item).
 */
package com.obvalin.listener

import android.view.View
import com.obvalin.model.Task

/** What a custom field view asks of the screen that shows it. */
interface CustomViewListener {
    fun increaseHitCount(message: String, uniqueId: String, fieldType: Int)
    fun decreaseHitCount(uniqueId: String)
    fun deleteCustomFieldDocument(position: Int)
    fun deleteCustomFieldImage(position: Int)
    fun deleteConditionalCustomFieldImage(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int)
    fun deleteConditionalCustomFieldDocument(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int)
    fun setBarcodeRequestCode(barcodeRequestCode: Int)
    fun setCustomFieldPosition(position: Int)
    fun setBarcodeView(view: View)
    fun setConditionalItemPosition(parentPosition: Int, childPosition: Int, itemPosition: Int)
    fun openAddCaptionsActivity(image: String, requestCode: Int)
    fun stopPlayer()
    /**
     * Views look up their field's index in this task, so it must be non-null then.
     */
    fun getCurrentTask(): Task?
    fun onTaskDeleted(message: String)
    fun scanBarcodePopup(message: String)
}
