/*
 * Starts and leaves screens with paired platform slide and fade animations.
 * overridePendingTransition comes right after startActivityForResult or finish(), so it applies to
 * that transition.
 */
package com.obvalin.utility

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object Transition {
    fun transitForResult(activity: Activity, activityClass: Class<*>, requestCode: Int, bundle: Bundle) {
        activity.startActivityForResult(Intent(activity, activityClass).putExtras(bundle), requestCode)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
    }

    fun exit(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right)
    }
}
