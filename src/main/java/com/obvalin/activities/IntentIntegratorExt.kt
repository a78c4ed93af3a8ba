package com.obvalin.activities

import com.google.zxing.integration.android.IntentIntegrator

/** The served integrator lacks this member: the flag goes to the scan intent as an extra. */
fun IntentIntegrator.setOrientationLocked(locked: Boolean) {
    addExtra("SCAN_ORIENTATION_LOCKED", locked)
}
