/*
 * Keeps the application context so app-wide helpers can use it without one being passed. init must
 * run first: getFleetInfo and logFirebaseEvent read that context, and an uninitialised lateinit
 * throws. Missing fleet_info parses as an empty object.
 */
package com.obvalin.appdata

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.obvalin.database.RealmOperations
import com.obvalin.model.FleetInfo
import com.obvalin.model.Task

object AppManager {
    private lateinit var context: Context

    fun getInstance() = this

    /** BaseActivity hands over the application context. */
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Throws when no task is stored under the job id.
     */
    fun getCurrentTask(context: Context, jobId: String?): Task = RealmOperations.getTask(context, jobId)!!

    /** The fleet's settings as sign-in stored them. */
    fun getFleetInfo(): FleetInfo =
        Gson().fromJson(Dependencies.prefs(context).getString("fleet_info", "{}"), FleetInfo::class.java)

    fun logFirebaseEvent(name: String) = FirebaseAnalytics.getInstance(context).logEvent(name, null)
}
