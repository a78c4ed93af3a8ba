package com.obvalin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import com.obvalin.activities.EditTaskActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import taskapi.TaskApiServer

val context: Context get() = RuntimeEnvironment.getApplication()

/** Puts a task into the local store as the task list would, and returns its job id. */
fun storeTask(jobType: Int, more: String = "", jobId: String = "101"): String {
    val json = """{"job_id":"$jobId","fleet_id":"7","jobType":$jobType,"job_description":"Fix the gate",
        "customerName":"Ann Lee","phoneNumber":"5551234567","customer_email":"ann@example.com",
        "jobAddress":"1 Main St","jobPickupDatetime":"2030-05-06 09:15:00","jobDeliveryDatetime":"2030-05-06 17:45:00"$more}"""
    context.getSharedPreferences("tasks", Context.MODE_PRIVATE).edit().putString(jobId, json).commit()
    return jobId
}

/** The settings sign-in would store. */
fun settings(vararg values: Pair<String, Any>) {
    val editor = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit()
    for ((key, value) in values) {
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
    }
    editor.commit()
}

/** A custom fields part of a task. */
fun customFields(vararg fields: String) = ""","fields":{"custom_field":[${fields.joinToString(",")}]}"""

fun openScreen(jobId: String = "101"): EditTaskActivity =
    Robolectric.buildActivity(EditTaskActivity::class.java, Intent(context, EditTaskActivity::class.java).putExtra("job_id", jobId))
        .setup().get()

/** Runs the main looper until the condition holds, as a device would while a call is under way. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The task API stand-in on a free port, with the settings pointing the app at it. */
fun startApi(): TaskApiServer {
    val api = TaskApiServer(0)
    settings("api_base_url" to "http://localhost:${api.port()}/", "access_token" to "token-1", "fleet_id" to "7")
    return api
}

/** The custom fields that a save sent as meta_data. */
fun metaDataItems(sent: Map<String, String>): List<JSONObject> {
    val items = JSONObject(sent["meta_data"]!!).getJSONArray("items")
    return (0 until items.length()).map { items.getJSONObject(it) }
}

/** Taps save and waits for the answer's message. */
fun save(screen: Activity) {
    val shown = ShadowToast.shownToastCount()
    screen.findViewById<View>(R.id.btnSaveDetailsEditTask).performClick()
    awaitMain { ShadowToast.shownToastCount() > shown }
}
