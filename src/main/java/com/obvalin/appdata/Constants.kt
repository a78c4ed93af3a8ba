/*
 * Task kinds, each with the numeric code stored in jobType.
 */
package com.obvalin.appdata

object Constants {
    enum class TaskType(val value: Int) {
        PICK_UP(0), DELIVERY(1), MOBILE_WORKFORCE(2), APPOINTMENT(3)
    }
}
