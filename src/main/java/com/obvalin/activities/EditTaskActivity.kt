/*
 * Lets the user edit a task that is already loaded: its description, contact details, address,
 * start and end times and, with permission, its custom fields, and then sends the edit to the
 * server. onCreate registers click handlers, loads the task from the "job_id" extra, fills the
 * form by task type and renders the custom-field views. The date picker, time picker, address
 * screen, child screens and barcode scanner report back through onDateSet, onTimeSet and
 * onActivityResult, which write into currentTask and the date fields. On save, date validation and
 * then detail validation gate apiEditJob, which sends the map built by getCommonBuilder. Position
 * fields set by the views' listener calls choose which view receives a scan, checklist result or
 * audio completion.
 */
package com.obvalin.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.zxing.integration.android.IntentIntegrator
import com.obvalin.R
import com.obvalin.activities.addNewTask.GetAddress
import com.obvalin.appdata.AccessControl
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.customview.CustomFieldAudioView
import com.obvalin.customview.CustomFieldCalendarView
import com.obvalin.customview.CustomFieldCheckBox
import com.obvalin.customview.CustomFieldCheckList
import com.obvalin.customview.CustomFieldConditionalView
import com.obvalin.customview.CustomFieldDocumentView
import com.obvalin.customview.CustomFieldDropDownView
import com.obvalin.customview.CustomFieldImageView
import com.obvalin.customview.CustomFieldTextView
import com.obvalin.customview.CustomFieldVerifyBarcodeView
import com.obvalin.database.RealmOperations
import com.obvalin.dialog.OptionsDialog
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.fragment.picker.TimePickerFragment
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.CustomFieldTableValue
import com.obvalin.model.Map
import com.obvalin.model.Task
import com.obvalin.model.subtask.TableData
import com.obvalin.plugin.MaterialEditText
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_edit_task.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EditTaskActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MediaPlayer.OnCompletionListener, CustomViewListener {

    /**
     * Set to true only when a 521 result arrives. It is one of the two conditions in
     * getCommonBuilder for adding a top-level "fleet_data" entry to the request.
     */
    private var returnFromSubTask: Boolean = false
    /**
     * Assigned in getBundleData during onCreate. Every method that reads it must run after that,
     * which is why onCreate calls getBundleData before showEditDetailsUI and applyAccessControl.
     */
    private lateinit var currentTask: Task
    /**
     * Index of the custom field last reported by a view through setCustomFieldPosition, or of the
     * item inside a conditional child through setConditionalItemPosition. The getCustomField*
     * lookups read it to find the target view.
     */
    private var customFieldImageViewPosition: Int = 0
    private var customFieldTable: CustomField? = null
    private var isAddressUpdated: Boolean = false
    /**
     * Nothing in this class assigns it after initialisation, and setBarcodeRequestCode ignores its
     * argument. The checks against 525 in onActivityResult and scanBarcodePopup therefore pass.
     */
    private var barcodeRequestCode: Int = 525
    private val TAG = EditTaskActivity::class.java.name
    /**
     * Coordinates returned by the address screen. They are sent back as the starting point the
     * next time that screen is opened.
     */
    private var latlng: LatLng? = null
    /**
     * Together with childItemPosition, -1 means the current position refers to a top-level field.
     * Both are set only by setConditionalItemPosition and both are reset by
     * setCustomFieldPosition.
     */
    private var parentItemPosition: Int = -1
    private var childItemPosition: Int = -1
    /**
     * Parts of the picked start date and time. The month is zero-based, as the date picker reports
     * it. Minute starts at -1 so showTimePicker can tell that no start time has been picked yet.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    private var minute: Int = -1
    private var hour: Int = 0
    /**
     * Parts of the picked end date and time, with the same rules as the start parts. endMinute
     * starts at -1 as the "not yet picked" marker.
     */
    private var endYear: Int = 0
    private var endMonth: Int = 0
    private var endDay: Int = 0
    private var endHour: Int = 0
    /**
     * Chooses which side, start or end, the current picker sequence writes to. onClick sets it
     * before opening the date picker, and setDateVariables, setTimeVariables and setDateTimeText
     * read it. For pickup and delivery tasks, isValidDateAndTime also reads it to choose which
     * time to check.
     */
    private var isStartDate: Boolean = false
    private var endMinute: Int = -1
    private var mLocale: Locale? = null
    /**
     * Starts as the task's stored start time. After a pick it holds the "yyyy-MM-dd HH:mm:ss" text
     * built by setDateTimeText. isValidDateAndTime parses it, so validation has a value even when
     * the user never opens a picker.
     */
    private var startDate: String = ""
    /**
     * The end-side counterpart of startDate, with the same lifecycle.
     */
    private var endDate: String = ""
    private var templatesArray: Array<String>? = null
    /**
     * Stays false until a time has been set. Until then isValidDateAndTime accepts the schedule
     * unchecked, so an unchanged task whose stored times are already past can still be saved.
     */
    private var performValidation: Boolean = false
    /**
     * Set to true by onTaskDeleted just before the screen closes.
     */
    private var taskDeleted: Boolean = false

    override fun increaseHitCount(message: String, uniqueId: String, fieldType: Int) {
        TODO("not implemented")
    }

    override fun decreaseHitCount(uniqueId: String) {
        TODO("not implemented")
    }

    /**
     * The order matters. The locale must be read before any pick is formatted in setDateTimeText,
     * and the task must be loaded before the form and custom fields are filled from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_task)
        setOnClickListeners()
        mLocale = Dependencies.getLocale(this)
        getBundleData()
        showEditDetailsUI()
        applyAccessControl()
    }

    private fun applyAccessControl() {
        // The template id comes from the first custom field. It is shown whenever the task has
        // custom fields, even when the user may not edit them.
        if (currentTask.hasCustomFields()) {
            et_templateEditTask.setText(currentTask.fields!!.custom_field[0]?.template_id)
        }
        // Custom-field views are built only when AccessControl allows updating custom fields.
        // Otherwise the container stays empty, and getCommonBuilder also leaves out "meta_data".
        if (currentTask.hasCustomFields() && AccessControl.isUpdateCustomField(this)) {
            showCustomField()
        }
    }

    private fun setOnClickListeners() {
        // Registers this activity as the click listener of each listed view, so every tap on them
        // arrives in onClick.
        Utils.setOnClickListener(this, llBackEditTask, btnSaveDetailsEditTask, metAddressEditTask, llAddressEditTask,
                llStartTimeEditTask, metStartTimeEditTask, llEndTimeEditTask, metEndTimeEditTask)
    }

    /**
     * This will get bundle data from received intent
     */
    private fun getBundleData() {
        // Looks the task up through AppManager using the "job_id" extra. The stored start and end
        // strings are copied now so validation works before any pick.
        currentTask = AppManager.getInstance().getCurrentTask(this, intent.getStringExtra("job_id"))
        startDate = currentTask.getStartDateTime(this)
        endDate = currentTask.getEndDateTime(this)
    }

    /**
     * The container is emptied first, so calling this again replaces the views instead of adding
     * duplicates. Fields with isShow false get no view. An unknown data_type also gets no view and
     * has its required flag set to "0", so that field no longer counts as required.
     */
    private fun showCustomField() {
        llCustomFieldsEditTask.removeAllViews()
        val customFieldItems = currentTask.fields!!.custom_field
        for (field in customFieldItems) {
            Log.e(TAG, field.toString())
            var view: View? = null
            if (field.isShow) {
                // Several types share one view class. "Barcode" uses the text view, and "Table"
                // and "Checklist" both use CustomFieldCheckList. All date variants use the
                // calendar view.
                when (field.data_type) {
                    "Image" -> view = CustomFieldImageView(this).render(field)
                    "Audio" -> view = CustomFieldAudioView(this).render(field)
                    "Dropdown" -> view = CustomFieldDropDownView(this).render(field)
                    "Barcode" -> view = CustomFieldTextView(this).render(field)
                    "BarcodeVerification" -> view = CustomFieldVerifyBarcodeView(this).render(field)
                    "Table" -> view = CustomFieldCheckList(this).render(field)
                    "URL", "Number", "Telephone", "Text", "Email" -> view = CustomFieldTextView(this).render(field)
                    "Date", "Date-Time", "Datetime-Future", "Datetime-Past", "Date-Future", "Date-Today", "Date-Past" -> view = CustomFieldCalendarView(this).render(field)
                    "Checkbox" -> view = CustomFieldCheckBox(this).render(field)
                    "Checklist" -> view = CustomFieldCheckList(this).render(field)
                    "Conditional-Checkbox", "Conditional-Dropdown" -> view = CustomFieldConditionalView(this).render(field)
                    "Document","DocumentWithExpiry" -> view = CustomFieldDocumentView(this).render(field)
                    else -> field.required = "0"
                }
            }
            // view is still null for hidden fields and unknown types, so nothing is added for
            // them.
            if (view != null) {
                llCustomFieldsEditTask.addView(view)
            }
        }
    }

    /**
     * Fills the shared fields first, then sets the button text, title, labels and visibility by
     * task type. Pickup hides the end row. Delivery hides the start row and shows only "deliver
     * before". Appointment and workforce show both rows. A task type outside these four keeps the
     * layout defaults.
     */
    private fun showEditDetailsUI() {
        metDescriptionEditTask.setText(currentTask.job_description)
        Utils.blockCharacter(metDescriptionEditTask)
        metStartTimeEditTask.setText(currentTask.getStartDateTime(this))
        metPhoneEditTask.setText(currentTask.phoneNumber)
        metEmailEditTask.setText(currentTask.customer_email)
        metUserNameEditTask.setText(currentTask.customerName)
        metAddressEditTask.setText(currentTask.jobAddress)

        // For delivery, only the end text is filled here; the start row is hidden. For pickup, the
        // end text is never filled.
        when (currentTask.taskType.value) {
            Constants.TaskType.APPOINTMENT.value -> {
                btnSaveDetailsEditTask.text = Restring.getString(this, R.string.save_appointment)
                llEndTimeEditTask.visibility = View.VISIBLE
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))
                tvTaskIdEditTask.text = getString(R.string.edit_appointment)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.start_time))
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.end_time))
            }
            Constants.TaskType.MOBILE_WORKFORCE.value -> {
                btnSaveDetailsEditTask.text = Restring.getString(this, R.string.save_fos)
                llEndTimeEditTask.visibility = View.VISIBLE
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))
                tvTaskIdEditTask.text = getString(R.string.edit_field_workforce)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.start_time))
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.end_time))
            }
            Constants.TaskType.PICK_UP.value -> {
                btnSaveDetailsEditTask.text = Restring.getString(this, R.string.save_pickup_point)
                llEndTimeEditTask.visibility = View.GONE
                tvTaskIdEditTask.text = getString(R.string.edit_pick_up)
                metStartTimeEditTask.setFloatingLabelText(getString(R.string.pickup_before))
            }
            Constants.TaskType.DELIVERY.value -> {
                btnSaveDetailsEditTask.text = Restring.getString(this, R.string.save_delivery_point)
                llEndTimeEditTask.visibility = View.VISIBLE
                llStartTimeEditTask.visibility = View.GONE
                tvTaskIdEditTask.text = getString(R.string.edit_delivery)
                metEndTimeEditTask.setFloatingLabelText(getString(R.string.deliver_before))
                metEndTimeEditTask.setText(currentTask.getEndDateTime(this))
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. A cancelled or failed result is dropped without reaching
     * super. Code 520 is the address screen, 521 and 517 return an edited custom field, and
     * anything else is offered to the ZXing parser. parseActivityResult returns null for request
     * codes other than its own, so those codes, such as 537 from the template search, go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            when (requestCode) {
                520 -> {
                    // Address picked on the address screen
                    metAddressEditTask.setText(bundle?.getString("selected_address"))
                    // The coordinates are copied into the task only when the screen returned some.
                    // Without them, the request keeps the task's earlier latLng.
                    latlng = bundle?.getParcelable("selected_latlng")
                    isAddressUpdated = true
                    if (latlng != null) {
                        currentTask.latLng = latlng
                    }
                }
                // The returned field replaces the first task field with the same label. It
                // inherits the old field's listener and calls reflect so the existing view shows
                // the new data. With duplicate labels, only the first is replaced. With no match,
                // the list stays unchanged.
                521 -> {
                    returnFromSubTask = true
                    var customField: CustomField? = null
                    if (data != null) {
                        customField = data.getParcelableExtra(CustomField::class.java.name)
                    }
                    if (customField != null) {
                        Log.e(TAG, "CustomField Received: $customField")
                        val customFields = currentTask.fields.custom_field
                        for (i in customFields.indices) {
                            val field = customFields[i]
                            if (field.label == customField.label) {
                                customField.setListener(field.listener)
                                customField.getListener().reflect(customField)
                                customFields[i] = customField
                                Log.e(TAG, "CustomField Changed")
                                break
                            }
                        }
                    }
                    // The checklist view at customFieldImageViewPosition receives the field even
                    // when no label matched. When the extra was missing, it receives null.
                    getCustomFieldChecklist()?.updateCustomField(customField)
                }
                // Works like 521 but does not set returnFromSubTask. An exception while swapping
                // in the field is printed and the loop still stops at the first label match.
                517 -> {
                    val processedCustomField = data?.getParcelableExtra<CustomField>(CustomField::class.java.name)
                    Log.e(TAG, "CustomField Received: $processedCustomField")
                    val customFields = currentTask.fields.custom_field
                    for (i in customFields.indices) {
                        val field = customFields[i]
                        if (field.label == processedCustomField?.label) {
                            try {
                                processedCustomField?.setListener(field.listener)
                                processedCustomField?.getListener()?.reflect(processedCustomField)
                                customFields[i] = processedCustomField!!
                                Log.e(TAG, "CustomField Changed")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            break
                        }
                    }
                    getCustomFieldChecklist()?.updateCustomField(processedCustomField)
                }
                else -> {
                    // Result of the barcode scanner
                    val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    if (scanningResult != null) {
                        if (scanningResult.contents != null) {
                            // A scanned code is added only when the view at the current position
                            // is a text field. Scanning for a view of another type changes
                            // nothing.
                            if (barcodeRequestCode == 525) {
                                val customField = getCustomFieldBarcode()
                                if (customField != null) {
                                    customField.addBarcode(scanningResult.contents)
                                }
                            }
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * A tap on the template field opens the template search under request code 537. Every other id
     * is dispatched below.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.et_templateEditTask) {
            startActivityForResult(Intent(this, SearchTemplateActivity::class.java)
                    .putExtra("templates_array", templatesArray), 537)
        } else {
            when (view?.id) {
                R.id.llBackEditTask -> Transition.exit(this)
                R.id.btnSaveDetailsEditTask -> {
                    // The date check runs first, and && short-circuits, so at most one kind of
                    // error is reported per tap. The request is sent only when both checks pass.
                    if (isValidDateAndTime() && isValidDetails()) {
                        apiEditJob()
                    }
                }
                R.id.metAddressEditTask, R.id.llAddressEditTask -> {
                    // The address screen opens only when the fleet's map settings carry a
                    // non-empty Google key; otherwise the user gets a snackbar. The bundle carries
                    // the previous coordinates, the current address text and an address type
                    // chosen by task type. The result returns under 520.
                    val fleetInfo = getAppManager().getFleetInfo()
                    val map: Map? = fleetInfo.map
                    if (map == null || Utils.isEmpty(map.googleKey)) {
                        Utils.snackBar(this, getString(R.string.google_map_key_is_empty))
                    } else {
                        val bundle = Bundle()
                        if (latlng != null) {
                            bundle.putDouble("obvalin_latitude", latlng!!.latitude)
                            bundle.putDouble("obvalin_longitude", latlng!!.longitude)
                        }
                        bundle.putString("address", Utils.get(metAddressEditTask))
                        when (currentTask.taskType?.value) {
                            Constants.TaskType.PICK_UP.value -> bundle.putString("address_type", "pickup")
                            Constants.TaskType.DELIVERY.value -> bundle.putString("address_type", "delivery")
                            else -> bundle.putString("address_type", "address")
                        }
                        Transition.transitForResult(this, GetAddress::class.java, 520, bundle)
                    }
                }
                R.id.metStartTimeEditTask, R.id.llStartTimeEditTask -> {
                    // Set before the picker opens, so the date, the time and the final text all go
                    // to the start side.
                    isStartDate = true
                    openDatePicker()
                }
                R.id.llEndTimeEditTask, R.id.metEndTimeEditTask -> {
                    isStartDate = false
                    openDatePicker()
                }
            }
        }
    }


    private fun openDatePicker() {
        // The current time is passed as the minimum date. The listener is this activity, so the
        // chosen date arrives in onDateSet.
        val mDatePickerFragment = DatePickerFragment()
        mDatePickerFragment.setListener(this)
        mDatePickerFragment.setMinDate(System.currentTimeMillis())
        if (isStartDate) {
            // The previous choice is restored once a date has been picked: year and day above zero
            // (the month is zero-based). Otherwise the picker opens on its default.
            if (year > 0 && month >= 0 && day > 0) {
                mDatePickerFragment.setDay(day)
                mDatePickerFragment.setMonth(month)
                mDatePickerFragment.setYear(year)
            }
        } else {
            if (endYear > 0 && endMonth >= 0 && endDay > 0) {
                mDatePickerFragment.setDay(endDay)
                mDatePickerFragment.setMonth(endMonth)
                mDatePickerFragment.setYear(endYear)
            }
        }
        mDatePickerFragment.show(supportFragmentManager, TAG)
    }

    /**
     * Serialises the custom fields for the request; a JSON error stops at the field where it occurs.
     */
    private fun getCustomFieldJSONArray(selectedCustomFieldItems: ArrayList<CustomField>?): JSONArray {
        val customFieldsArr = JSONArray()
        if (selectedCustomFieldItems != null) {
            try {
                for (selectedCustomFieldItem in selectedCustomFieldItems) {
                    val fieldObj = JSONObject()
                    // Every field gets these shared keys. The per-type branch below may put
                    // "input", "data" and "fleet_data" again, and JSONObject.put keeps the later
                    // value.
                    fieldObj.put("input", selectedCustomFieldItem.input)
                    fieldObj.put("label", selectedCustomFieldItem.label)
                    fieldObj.put("data_type", selectedCustomFieldItem.data_type)
                    fieldObj.put("app_side", selectedCustomFieldItem.app_sideString)
                    // required is sent as an integer through Utils.toInt, and before_start as 1 or
                    // 0 rather than a boolean.
                    fieldObj.put("required", Utils.toInt(selectedCustomFieldItem.required))
                    fieldObj.put("value", selectedCustomFieldItem.value)
                    fieldObj.put("template_id", selectedCustomFieldItem.template_id)
                    fieldObj.put("display_name", selectedCustomFieldItem.displayName)
                    fieldObj.put("appCheck", selectedCustomFieldItem.appCheck)
                    if (selectedCustomFieldItem.isBeforeStart) {
                        fieldObj.put("before_start", 1)
                    } else {
                        fieldObj.put("before_start", 0)
                    }
                    when (selectedCustomFieldItem.data_type) {
                    // Rebuilds the table as head, sub-head and body arrays
                    "Table" -> try {
                        val gson = Gson()
                        // The table text is taken from fleet_data and data through Utils.assign.
                        // Each pair of consecutive backslashes is then removed before Gson reads
                        // it, so a run of three backslashes leaves one.
                        var str = Utils.assign(selectedCustomFieldItem.fleet_data, selectedCustomFieldItem.data)
                        str = str.replace("\\\\", "").replace("\\\\", "")
                        // Any exception in this branch, from a parse failure to a bad cell, is
                        // caught by the catch below. The field then keeps only its shared keys but
                        // is still added to the array.
                        val inputTable = gson.fromJson<TableData>(str, TableData::class.java)
                        val input = JSONObject()
                        val head = JSONArray()
                        val subHead = JSONArray()
                        val body = JSONArray()
                        // Each head column produces a head entry and a matching subHead entry. The
                        // subHead entry has an empty "val" and links the column id to its label.
                        for (i in inputTable.head.indices) {
                            val headBody = inputTable.head[i]
                            val objectHead = JSONObject()
                            objectHead.put("label", headBody.label)
                            objectHead.put("display_name", headBody.displayName)
                            objectHead.put("type", headBody.type)
                            objectHead.put("arth", headBody.arth)
                            objectHead.put("id", headBody.id)
                            objectHead.put("show", headBody.show)
                            objectHead.put("app_side", headBody.app_side)
                            objectHead.put("required", headBody.required)
                            head.put(objectHead)

                            val objectSubHead = JSONObject()
                            objectSubHead.put("val", "")
                            objectSubHead.put("id", headBody.id)
                            objectSubHead.put("head", headBody.label)
                            subHead.put(objectSubHead)

                        }
                        // Cell j is typed by head column j, so rows must follow the head's column
                        // order. A row longer than the head throws an IndexOutOfBoundsException,
                        // which abandons the whole table rebuild for this field.
                        for (i in inputTable.body.indices) {
                            val bodyList = inputTable.body[i]
                            val row = JSONArray()
                            for (j in bodyList.indices) {
                                val objectCell = JSONObject()
                                val cell = bodyList[j]
                                objectCell.put("id", cell.id)
                                objectCell.put("head", cell.head)
                                val headBody = inputTable.head[j]
                                if (headBody.type == "location") {
                                    // A location cell with a value also gets "loc", and its value
                                    // is rewritten as an object with "add", "lat" and "lng". A
                                    // null or empty value is passed through unchanged.
                                    if (cell.`val` != null && !cell.`val`.toString().isEmpty()) {
                                        objectCell.put("loc", cell.loc)
                                        var customFieldTableValue: CustomFieldTableValue?
                                        try {
                                            // Gson first tries to read the value's string form as
                                            // a CustomFieldTableValue.
                                            customFieldTableValue = gson.fromJson<CustomFieldTableValue>(cell.`val`.toString(), CustomFieldTableValue::class.java)
                                        } catch (e: JsonSyntaxException) {
                                            // The value is already a parsed map rather than a JSON string
                                            val customfieldCoordinatesTemp = cell.`val` as LinkedTreeMap<String, Any>
                                            // A value that is not a LinkedTreeMap, or a map
                                            // without "add", throws here. The table branch's catch
                                            // then handles it.
                                            customFieldTableValue = CustomFieldTableValue(customfieldCoordinatesTemp["add"]!!.toString(), customfieldCoordinatesTemp["lat"], customfieldCoordinatesTemp["lng"])
                                        }
                                        val objVal = JSONObject()
                                        objVal.put("add", customFieldTableValue!!.add)
                                        objVal.put("lat", customFieldTableValue.lat)
                                        objVal.put("lng", customFieldTableValue.lng)
                                        objectCell.put("val", objVal)
                                    } else {
                                        objectCell.put("val", cell.`val`)
                                    }
                                } else if (headBody.type == "status") {
                                    if (cell.`val`.toString().isEmpty()) {
                                        objectCell.put("val", cell.`val`)
                                    } else {
                                        objectCell.put("val", Math.floor(cell.`val`.toString().toDouble()).toInt())
                                    }


                                } else {
                                    objectCell.put("val", cell.`val`)
                                }
                                row.put(objectCell)
                            }
                            body.put(row)
                        }
                        // "other" is always an empty array. The same rebuilt object is sent as
                        // input, data and fleet_data.
                        input.put("head", head)
                        input.put("other", JSONArray())
                        input.put("body", body)
                        input.put("subHead", subHead)
                        fieldObj.put("input", input)
                        fieldObj.put("data", input)
                        fieldObj.put("fleet_data", input)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                        "Dropdown" -> {
                            fieldObj.put("show_dropdown", true)
                            fieldObj.put("input", selectedCustomFieldItem.input)
                            fieldObj.put("data", selectedCustomFieldItem.data)
                            fieldObj.put("fleet_data", selectedCustomFieldItem.fleet_data)
                            val dropdownArr = JSONArray()
                            for (j in 0 until selectedCustomFieldItem.dropdown.size) {
                                val dropdownObj = JSONObject()
                                val customFieldDropDownItem = selectedCustomFieldItem.dropdown[j]
                                dropdownObj.put("id", customFieldDropDownItem.id)
                                dropdownObj.put("value", customFieldDropDownItem.value)
                                dropdownArr.put(dropdownObj)
                            }
                            fieldObj.put("dropdown", dropdownArr)
                        }
                        "Checklist" -> {
                            fieldObj.put("data", selectedCustomFieldItem.data)
                            fieldObj.put("fleet_data", selectedCustomFieldItem.fleet_data)
                        }
                        "Date", "Date-Time", "Datetime-Future", "Datetime-Past", "Date-Future", "Date-Today", "Date-Past" -> {
                            // Empty and zero dates are left out
                            fieldObj.put("input", selectedCustomFieldItem.input)
                            // A date stored as "0000-00-00 00:00:00", in any letter case, is left
                            // out, so the object has no "data" key at all.
                            if (!Utils.isEmpty(selectedCustomFieldItem.data) && !selectedCustomFieldItem.data.equals("0000-00-00 00:00:00", ignoreCase = true)) {
                                fieldObj.put("data", Utils.assign(selectedCustomFieldItem.data))
                            }
                            if (!Utils.isEmpty(selectedCustomFieldItem.fleet_data) && !selectedCustomFieldItem.fleet_data.equals("0000-00-00 00:00:00", ignoreCase = true)) {
                                fieldObj.put("fleet_data", Utils.assign(selectedCustomFieldItem.fleet_data))
                            }
                        }
                        "Conditional-Dropdown", "Conditional-Checkbox" -> {
                            fieldObj.put("data", selectedCustomFieldItem.data)
                            fieldObj.put("fleet_data", selectedCustomFieldItem.fleet_data)
                            if (Utils.hasData(selectedCustomFieldItem.getChildItemList())) {
                                val childItemsArray = JSONArray()
                                val childItemsCheckDrop = JSONArray()
                                for (j in 0 until selectedCustomFieldItem.childItemList.size) {
                                    val childItem = selectedCustomFieldItem.getChildItemList().get(j)
                                    val objectChild = JSONObject()
                                    val objectChildCheckDrop = JSONObject()
                                    objectChild.put("id", childItem.id)
                                    objectChild.put("value", childItem.value)
                                    objectChild.put("items", getCustomFieldJSONArray(childItem.items))
                                    objectChildCheckDrop.put("id", childItem.id)
                                    objectChildCheckDrop.put("value", childItem.value)
                                    childItemsCheckDrop.put(objectChildCheckDrop)
                                    childItemsArray.put(objectChild)
                                }
                                // The same id/value list goes under "dropdown" or "checkbox",
                                // depending on the conditional type.
                                if (selectedCustomFieldItem.data_type == "Conditional-Dropdown") {
                                    fieldObj.put("dropdown", childItemsCheckDrop)
                                } else {
                                    fieldObj.put("checkbox", childItemsCheckDrop)
                                }
                                fieldObj.put("child_items", childItemsArray)
                            }
                        }
                    else -> {
                        // Every other type, including text, image, audio, checkbox and barcode
                        // fields, sends input, data and fleet_data, with the last two passed
                        // through Utils.assign.
                        fieldObj.put("input", selectedCustomFieldItem.input)
                        fieldObj.put("data", Utils.assign(selectedCustomFieldItem.data))
                        fieldObj.put("fleet_data", Utils.assign(selectedCustomFieldItem.fleet_data))

                    }


                    }
                    // A field is added after its type branch even when that branch failed. Only a
                    // JSONException outside a branch's own catch stops the loop.
                    customFieldsArr.put(fieldObj)

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return customFieldsArr
    }

    /**
     * Builds the parameter map for the editTask call. The text-field values are read here, at send
     * time.
     */
    private fun getCommonBuilder(): HashMap<String, Any> {
        val requestMap = HashMap<String, Any>()
        requestMap.put("access_token", Dependencies.getAccessToken(this))
        requestMap.put("job_description", Utils.get(metDescriptionEditTask))
        // "fleet_id" is put again further down from the task itself. HashMap keeps the later
        // value, so the task's fleet_id is the one sent.
        requestMap.put("fleet_id", Dependencies.getFleetId(this))
        requestMap.put("barcode", Utils.assign(currentTask.barcode))
        requestMap.put("job_id", Utils.toInt(currentTask.job_id))
        requestMap.put("has_pickup", currentTask.hasPickup())
        requestMap.put("has_delivery", currentTask.hasDelivery())
        // Both conditions must hold. This sends the serialised custom fields under a top-level
        // "fleet_data" key in addition to "meta_data".
        if (returnFromSubTask && customFieldTable != null) {
            requestMap.put("fleet_data", getCustomFieldJSONArray(currentTask.fields!!.custom_field))
        }
        // meta_data has the shape {"extras": {}, "items": [...]}. items falls back to an empty
        // string when the task has no field list. It is attached only for users allowed to update
        // custom fields.
        val obj = JSONObject()
        obj.put("extras", JSONObject())
        if (currentTask.fields != null) {
            if (currentTask.fields!!.custom_field != null)
                obj.put("items", getCustomFieldJSONArray(currentTask.fields!!.custom_field))
            else
                obj.put("items", "")
        } else {
            obj.put("items", "")
        }
        if (AccessControl.isUpdateCustomField(this)) {
            requestMap.put("meta_data", obj)
        }
        if (currentTask.tags != null)
            requestMap.put("tags", currentTask.tags)
        else
            requestMap.put("tags", "")
        // The device's current local time is formatted with the English locale, so the digits stay
        // ASCII whatever the user's language is.
        requestMap.put("current_date", Utils.getConvertedDate(Locale.ENGLISH, Calendar.getInstance().time, "yyyy-MM-dd HH:mm:ss"))
        requestMap.put("pickup_delivery_relationship", currentTask.pickupDeliveryRelationship)
        // The offset is negated before sending, so a value of 330 from getTimeZoneInMinutes is
        // sent as -330.
        requestMap.put("timezone", -Dependencies.getTimeZoneInMinutes())
        requestMap.put("job_status", Utils.toInt(currentTask.jobStatus))
        requestMap.put("job_type", currentTask.jobType)
        requestMap.put("order_id", Utils.assign(currentTask.order_id))
        requestMap.put("fleet_id", Utils.toInt(currentTask.fleet_id))
        // The keys depend on task type. Pickup sends job_pickup_* keys and the pickup time.
        // Delivery sends customer_* keys and the delivery time. Appointment and workforce send
        // customer_* keys and both times. Coordinates are added only when latLng is set. A task
        // type outside these four gets no address or time keys.
        when (currentTask.taskType) {
            Constants.TaskType.PICK_UP -> {
                if (currentTask.latLng != null) {
                    requestMap.put("job_pickup_latitude", currentTask.latLng!!.latitude)
                    requestMap.put("job_pickup_longitude", currentTask.latLng!!.longitude)
                }
                requestMap.put("job_pickup_address", Utils.get(metAddressEditTask))
                requestMap.put("job_pickup_phone", Utils.get(metPhoneEditTask))
                requestMap.put("job_pickup_email", Utils.get(metEmailEditTask))
                requestMap.put("job_pickup_name", Utils.get(metUserNameEditTask))
                // jobPickupDatetime holds either the stored value or the start time picked through
                // setDateTimeText.
                requestMap.put("job_pickup_datetime", currentTask.jobPickupDatetime)
            }
            Constants.TaskType.DELIVERY -> {
                if (currentTask.latLng != null) {
                    requestMap.put("latitude", currentTask.latLng!!.latitude)
                    requestMap.put("longitude", currentTask.latLng!!.longitude)
                }
                requestMap.put("customer_address", Utils.get(metAddressEditTask))
                requestMap.put("customer_phone", Utils.get(metPhoneEditTask))
                requestMap.put("customer_email", Utils.get(metEmailEditTask))
                requestMap.put("customer_username", Utils.get(metUserNameEditTask))
                requestMap.put("job_delivery_datetime", currentTask.jobDeliveryDatetime)
            }
            Constants.TaskType.APPOINTMENT, Constants.TaskType.MOBILE_WORKFORCE -> {
                if (currentTask.latLng != null) {
                    requestMap.put("latitude", currentTask.latLng!!.latitude)
                    requestMap.put("longitude", currentTask.latLng!!.longitude)
                }
                requestMap.put("customer_address", Utils.get(metAddressEditTask))
                requestMap.put("customer_phone", Utils.get(metPhoneEditTask))
                requestMap.put("customer_email", Utils.get(metEmailEditTask))
                requestMap.put("customer_username", Utils.get(metUserNameEditTask))
                requestMap.put("job_pickup_datetime", currentTask.jobPickupDatetime)
                requestMap.put("job_delivery_datetime", currentTask.jobDeliveryDatetime)
            }
        }
        return requestMap
    }

    private fun apiEditJob() {
        // When offline, only a snackbar is shown and no request is built.
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, R.string.not_connected_to_internet_text)
        } else {
            val call = RestClient.getApiInterface(this).editTask(getCommonBuilder())
            call.enqueue(object : ResponseResolver<CommonResponse>(this, true, true) {
                override fun success(commonResponse: CommonResponse) {
                    // On success, the local record is updated from currentTask. That object
                    // carries the coordinates, picked times and returned custom fields. The screen
                    // then closes with RESULT_OK.
                    Utils.snackBar(this@EditTaskActivity, commonResponse.message, 1)
                    RealmOperations.updateTaskIfExist(this@EditTaskActivity, currentTask)
                    setResult(RESULT_OK)
                    onBackPressed()
                }

                // A failed request is only logged. The screen stays open with the user's edits.
                override fun failure(error: APIError<*>) {
                    Log.d("error", error.message)
                }
            })
        }
    }

    /**
     * Back navigation, a successful save and a deletion all leave through Transition.exit.
     * setResult has to be called before this to reach the caller.
     */
    override fun onBackPressed() {
        Transition.exit(this)
    }

    /**
     * Checks phone, then email, then address. The first field that fails gets an error and focus,
     * and the method returns false.
     */
    private fun isValidDetails(): Boolean {
        val phone = Utils.get(metPhoneEditTask)
        // Everything except digits and dots is stripped, so "(12) 345-678" is checked as
        // "12345678". A phone with no digits counts as empty and is accepted.
        val newPhone = phone.replace("[^\\d.]".toRegex(), "")
        if (newPhone.isNotEmpty()) {
            // An exception from the validator counts as an invalid number rather than failing the
            // save.
            val isValidPhone = try {
                Utils.isValidPhoneNumber(newPhone)
            } catch (e: Exception) {
                Log.e("TAG", "Validating Phone Number: $e")
                false
            }
            if (!isValidPhone) {
                Utils.setErrorOn(metPhoneEditTask, Restring.getString(this, R.string.invalid_phone_number))
                metPhoneEditTask.requestFocus()
                return false
            }
        }
        // Email is optional. Only non-empty text is checked for format.
        if (metEmailEditTask.text.toString().isNotEmpty()) {
            if (!Utils.isEmailValid(metEmailEditTask.text.toString())) {
                metEmailEditTask.error = Restring.getString(this, R.string.invalid_email)
                metEmailEditTask.requestFocus()
                return false
            }
        }
        // The address is the one required field on this form.
        if (metAddressEditTask.text.toString().isEmpty()) {
            metAddressEditTask.setError(Restring.getString(this, R.string.required))
            metAddressEditTask.requestFocus()
            return false
        }
        return true
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The date is stored first. The time picker opens only while the date picker's view is
        // still shown. If the user cancels the time picker, the new date is kept in the fields but
        // not shown or stored on the task, and it prefills the next date picker.
        setDateVariables(year, monthOfYear, dayOfMonth)
        if (view!!.isShown)
            showTimePicker()
    }

    private fun showTimePicker() {
        val mTimePickerFragment = TimePickerFragment()
        // The picker uses the 24-hour or 12-hour format from the app's settings, and its result
        // arrives in onTimeSet.
        mTimePickerFragment.setIs24Format(Dependencies.is24HourFormat(this))
        mTimePickerFragment.setListener(this)
        if (isStartDate) {
            // Prefill happens once a time has been picked (minute is -1 until then). Otherwise the
            // picker uses its own default.
            if (minute != -1) {
                mTimePickerFragment.setHour(hour)
                mTimePickerFragment.setMinute(minute)
            }
        } else {
            if (endMinute != -1) {
                mTimePickerFragment.setHour(endHour)
                mTimePickerFragment.setMinute(endMinute)
            }
        }

        mTimePickerFragment.show(supportFragmentManager, TAG)
    }

    /**
     * Writes the picked date to the start or end fields, depending on isStartDate.
     */
    private fun setDateVariables(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (isStartDate) {
            this.year = year
            this.month = monthOfYear
            this.day = dayOfMonth
        } else {
            endYear = year
            endMonth = monthOfYear
            endDay = dayOfMonth
        }
    }

    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        // From the first time picked, every later save runs the date checks. The time is stored
        // before setDateTimeText reads it.
        performValidation = true
        val calendar = Calendar.getInstance()
        // These lines only log the picked values next to the current calendar values and change no
        // state.
        Log.i("Year", "==$year===" + calendar.get(Calendar.YEAR))
        Log.i("month", "==$month===" + calendar.get(Calendar.MONTH))
        Log.i("day", "==$day===" + calendar.get(Calendar.DAY_OF_MONTH))
        Log.i("hour", "==$hour===" + calendar.get(Calendar.HOUR))
        Log.i("minute", "==$minute===" + calendar.get(Calendar.MINUTE))
        setTimeVariables(hour, minute)
        setDateTimeText()
    }

    /**
     * Writes the picked hour and minute to the start or end fields, depending on isStartDate.
     */
    private fun setTimeVariables(hour: Int, minute: Int) {
        if (isStartDate) {
            this.hour = hour
            this.minute = minute
        } else {
            endHour = hour
            endMinute = minute
        }
    }

    /**
     * Stores the picked date and time on the task and shows it in the matching field.
     */
    private fun setDateTimeText() {
        val mCalendar = Calendar.getInstance()
        if (isStartDate) {
            // The calendar is cleared first, so the pick is a whole minute: 14:30 is stored as
            // 14:30:00. The month is zero-based, as the date picker reports it, so March arrives as 2.
            mCalendar.clear()
            mCalendar.set(year, month, day, hour, minute)
            startDate = DateUtils.getInstance().getFormattedDate(mCalendar.time, "yyyy-MM-dd HH:mm:ss")
            // A start pick becomes the pickup time and an end pick becomes the delivery time.
            // getCommonBuilder sends these as job_pickup_datetime and job_delivery_datetime.
            currentTask.jobPickupDatetime = startDate
            // The stored text is reformatted for display using the user's date-and-time format and
            // locale.
            metStartTimeEditTask.setText(DateUtils.getInstance().parseDateAs(startDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale))
        } else {
            mCalendar.clear()
            mCalendar.set(endYear, endMonth, endDay, endHour, endMinute)
            endDate = DateUtils.getInstance().getFormattedDate(mCalendar.time, "yyyy-MM-dd HH:mm:ss")
            currentTask.jobDeliveryDatetime = endDate
            metEndTimeEditTask.setText(DateUtils.getInstance().parseDateAs(endDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale))
        }
    }

    /**
     * This will checks whether date time are valid or not.
     * @return true if date time are valid.
     */
    private fun isValidDateAndTime(): Boolean {
        var isDateAndTimeValid = true
        // Both strings are parsed for every task type.
        val startDateTime = DateUtils.getInstance().getDate(startDate, this)
        val endDateTime = DateUtils.getInstance().getDate(endDate, this)
        // Appointment and workforce tasks are rejected when the end is past or the start is not
        // before the end. The message depends on the order. A start of 10:00 with an end of 09:00
        // gets invalid_end_date. A start before an end that is already past gets
        // start_time_shuld_be.
        if (currentTask.taskType.value == Constants.TaskType.APPOINTMENT.value || currentTask.taskType.value == Constants.TaskType.MOBILE_WORKFORCE.value) {
            if (performValidation) {
                if (endDateTime.time < System.currentTimeMillis() || startDateTime.compareTo(endDateTime) >= 0) {
                    if (startDateTime.compareTo(endDateTime) < 0) {
                        Utils.snackBar(this, Restring.getString(this, R.string.start_time_shuld_be), metStartTimeEditTask, 2)
                        isDateAndTimeValid = false
                    } else {
                        Utils.snackBar(this, Restring.getString(this, R.string.invalid_end_date), metStartTimeEditTask, 2)
                        isDateAndTimeValid = false
                    }
                }
            }
        } else {
            if (performValidation) {
                // Pickup and delivery tasks check only the side picked last. If the user picks the
                // start and then the end, the start is not checked again.
                if (isStartDate) {
                    if (startDateTime.time < System.currentTimeMillis()) {
                        Utils.snackBar(this, Restring.getString(this, R.string.pickup_time_should_be), metStartTimeEditTask, 2)
                        isDateAndTimeValid = false
                    }
                } else {
                    if (endDateTime.time < System.currentTimeMillis()) {
                        Utils.snackBar(this, Restring.getString(this, R.string.delivery_time_should_be), metEndTimeEditTask, 2)
                        isDateAndTimeValid = false
                    }
                }
            }
        }
        return isDateAndTimeValid
    }

    /**
     * Does nothing on this screen; removing a document from a field is not handled here.
     */
    override fun deleteCustomFieldDocument(position: Int) {
    }

    /**
     * Does nothing on this screen; removing an image from a field is not handled here.
     */
    override fun deleteCustomFieldImage(position: Int) {
    }

    /**
     * Does nothing on this screen; removing an image from a conditional field's item is not
     * handled here.
     */
    override fun deleteConditionalCustomFieldImage(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int) {
    }

    /**
     * Does nothing on this screen; removing a document from a conditional field's item is not
     * handled here.
     */
    override fun deleteConditionalCustomFieldDocument(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int) {
    }

    /**
     * The argument is ignored, so barcodeRequestCode stays at 525.
     */
    override fun setBarcodeRequestCode(barcodeRequestCode: Int) {}

    /**
     * Resets both nested positions to -1, so the next lookups use position as a top-level index.
     */
    override fun setCustomFieldPosition(position: Int) {
        parentItemPosition = -1
        childItemPosition = -1
        customFieldImageViewPosition = position
    }

    override fun setBarcodeView(view: View) {}

    /**
     * Sets all three positions, so the barcode and audio lookups read items inside the given
     * conditional child. The checklist lookup uses only itemPosition, as a top-level index.
     */
    override fun setConditionalItemPosition(parentPosition: Int, childPosition: Int, itemPosition: Int) {
        this.parentItemPosition = parentPosition
        this.childItemPosition = childPosition
        customFieldImageViewPosition = itemPosition
    }

    override fun openAddCaptionsActivity(image: String, requestCode: Int) {}

    /**
     * Stops every playing audio view among the top-level fields. Audio views inside conditional
     * child items are not visited.
     */
    override fun stopPlayer() {
        if (currentTask.fields != null) {
            val customFieldItems = currentTask.fields.custom_field
            if (customFieldItems != null && customFieldItems.isNotEmpty()) {
                for (customField in customFieldItems) {
                    if (customField.view is CustomFieldAudioView) {
                        val customFieldAudioView = customField.view as CustomFieldAudioView
                        if (customFieldAudioView.audioPlayer.isAudioPlaying) {
                            customFieldAudioView.stopAudioPlayer(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when there are no fields, when the item index is past the end of its list, or
     * when the view there is not a text field.
     */
    private fun getCustomFieldBarcode(): CustomFieldTextView? {
        var customField: CustomFieldTextView? = null
        val customFields = currentTask.fields.custom_field
        if (customFields != null && customFields.isNotEmpty()) {
            var field: Any? = null
            // Nested items are used once both parent and child positions are set by
            // setConditionalItemPosition; setCustomFieldPosition resets them to -1.
            if (parentItemPosition != -1 && childItemPosition != -1) {
                val parentItem = currentTask.fields.custom_field[parentItemPosition]
                val childItem = parentItem.childItemList[childItemPosition]
                if (parentItemPosition < customFields.size && childItemPosition < parentItem.childItemList.size) {
                    if (customFieldImageViewPosition < childItem.items.size)
                        field = childItem.items[customFieldImageViewPosition].view
                }
            } else {
                if (customFieldImageViewPosition < customFields.size)
                    field = customFields[customFieldImageViewPosition].view
            }
            if (field is CustomFieldTextView)
                customField = field
        }
        return customField
    }

    /**
     * Uses only customFieldImageViewPosition as a top-level index and ignores the nested
     * positions. It returns null when there are no fields, the index is out of range or the view
     * is another type.
     */
    private fun getCustomFieldChecklist(): CustomFieldCheckList? {
        var customField: CustomFieldCheckList? = null
        var customFields: ArrayList<CustomField>? = null
        if (currentTask.fields != null) {
            customFields = currentTask.fields?.custom_field
        }
        if (customFields != null && customFields.isNotEmpty()) {
            var field: Any? = null
            if (customFieldImageViewPosition < customFields.size)
                field = customFields[customFieldImageViewPosition].view
            if (field is CustomFieldCheckList)
                customField = field
        }
        return customField
    }

    /**
     * Resolves the position the same way getCustomFieldBarcode does, nested or top-level. It
     * returns null unless the view there is an audio view.
     */
    private fun getCustomFieldAudioView(): CustomFieldAudioView? {
        var customField: CustomFieldAudioView? = null
        var customFields: ArrayList<CustomField>? = null
        if (currentTask.fields != null) {
            customFields = currentTask.fields.custom_field
        }
        if (customFields != null && customFields.isNotEmpty()) {
            var field: Any? = null
            if (parentItemPosition != -1 && childItemPosition != -1) {
                val parentItem = currentTask.fields.custom_field[parentItemPosition]
                val childItem = parentItem.childItemList[childItemPosition]
                if (parentItemPosition < customFields.size && childItemPosition < parentItem.childItemList.size) {
                    if (customFieldImageViewPosition < childItem.items.size)
                        field = childItem.items[customFieldImageViewPosition].view
                }
            } else {
                if (customFieldImageViewPosition < customFields.size)
                    field = customFields[customFieldImageViewPosition].view
            }
            if (field is CustomFieldAudioView)
                customField = field
        }
        return customField
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // When playback ends, the audio view at the current position is told to stop.
        getCustomFieldAudioView()?.stopAudioPlayer(true)
    }

    /**
     * Gives the custom-field views access to the task being edited.
     */
    override fun getCurrentTask(): Task? {
        return currentTask
    }

    /**
     * Closes the screen with RESULT_OK after the task has been deleted.
     */
    override fun onTaskDeleted(message: String) {
        taskDeleted = true
        setResult(RESULT_OK)
        onBackPressed()
    }

    /**
     * Offers a choice between scanning and manual entry. Scanning starts the ZXing scanner, whose
     * result returns to the last branch of onActivityResult. Manual entry opens the keyboard and
     * asks the text view at the current position to take the code.
     */
    override fun scanBarcodePopup(message: String) {
        getAppManager().logFirebaseEvent("barcode_add")
        OptionsDialog.Builder(this)
                .message(message)
                .positiveButton(R.string.scan)
                .negativeButton(R.string.manually)
                .listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        getAppManager().logFirebaseEvent("barcode_add_scan")
                        val integrator = IntentIntegrator(this@EditTaskActivity)
                        // Leaves the scanner free to rotate with the device instead of locking its
                        // orientation.
                        integrator.setOrientationLocked(false)
                        integrator.initiateScan()
                    }

                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                        getAppManager().logFirebaseEvent("barcode_add_manual")
                        if (barcodeRequestCode == 525) {
                            Utils.showSoftKeyboard(this@EditTaskActivity)
                            val customField = getCustomFieldBarcode()
                            if (customField != null) {
                                customField.addBarcodeManually()
                            }
                        }
                    }
                })
                .build()
                .show()
    }


}
