// Stand-in for the views that the kotlin-android-extensions plugin generated from
// res/layout/activity_edit_task.xml; no Kotlin that builds these tests still generates them.
package kotlinx.android.synthetic.main.activity_edit_task

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalin.R
import com.obvalin.plugin.MaterialEditText

/**
 * Each getter here calls findViewById on every read, whereas the plugin's generated code, inside
 * an Activity, keeps each view in a cache after its first lookup.
 */
val Activity.llBackEditTask: LinearLayout get() = findViewById(R.id.llBackEditTask)
val Activity.tvTaskIdEditTask: TextView get() = findViewById(R.id.tvTaskIdEditTask)
val Activity.et_templateEditTask: EditText get() = findViewById(R.id.et_templateEditTask)
val Activity.metDescriptionEditTask: MaterialEditText get() = findViewById(R.id.metDescriptionEditTask)
val Activity.metUserNameEditTask: MaterialEditText get() = findViewById(R.id.metUserNameEditTask)
val Activity.metPhoneEditTask: MaterialEditText get() = findViewById(R.id.metPhoneEditTask)
val Activity.metEmailEditTask: MaterialEditText get() = findViewById(R.id.metEmailEditTask)
val Activity.metAddressEditTask: MaterialEditText get() = findViewById(R.id.metAddressEditTask)
val Activity.llAddressEditTask: LinearLayout get() = findViewById(R.id.llAddressEditTask)
val Activity.metStartTimeEditTask: MaterialEditText get() = findViewById(R.id.metStartTimeEditTask)
val Activity.llStartTimeEditTask: LinearLayout get() = findViewById(R.id.llStartTimeEditTask)
val Activity.metEndTimeEditTask: MaterialEditText get() = findViewById(R.id.metEndTimeEditTask)
val Activity.llEndTimeEditTask: LinearLayout get() = findViewById(R.id.llEndTimeEditTask)
val Activity.llCustomFieldsEditTask: LinearLayout get() = findViewById(R.id.llCustomFieldsEditTask)
val Activity.btnSaveDetailsEditTask: Button get() = findViewById(R.id.btnSaveDetailsEditTask)
