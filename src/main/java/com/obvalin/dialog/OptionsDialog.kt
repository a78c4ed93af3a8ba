/*
 * Button labels default to the platform OK and Cancel. Each tap calls the listener with purpose 0
 * and a null bundle; with no listener the tap only closes the dialog. The private constructor
 * leaves Builder as the only way to make one.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle

/** A message with two choices; each button calls its action on the listener. */
class OptionsDialog private constructor(private val dialog: AlertDialog) {
    fun show() = dialog.show()

    interface Listener {
        fun performPositiveAction(purpose: Int, backpack: Bundle?)
        fun performNegativeAction(purpose: Int, backpack: Bundle?)
    }

    class Builder(private val activity: Activity) {
        private var message: String? = null
        private var positiveButton = android.R.string.ok
        private var negativeButton = android.R.string.cancel
        private var listener: Listener? = null

        fun message(message: String) = apply { this.message = message }
        fun positiveButton(resId: Int) = apply { positiveButton = resId }
        fun negativeButton(resId: Int) = apply { negativeButton = resId }
        fun listener(listener: Listener) = apply { this.listener = listener }

        /**
         * Labels and message are fixed when build() runs. The listener field is read only at tap
         * time.
         */
        fun build() = OptionsDialog(AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveButton) { _, _ -> listener?.performPositiveAction(0, null) }
                .setNegativeButton(negativeButton) { _, _ -> listener?.performNegativeAction(0, null) }
                .create())
    }
}
