/*
 * Numeric codes are read through helpers: jobType maps to a TaskType, and has_pickup/has_delivery
 * count only when equal to 1. Both datetimes stay in the stored pattern. They are converted on
 * request to the user's date pattern, the device clock style and the user's locale.
 */
package com.obvalin.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.DateUtils;

import java.util.ArrayList;

public class Task {
    public String job_id = "";
    public String fleet_id = "";
    public String order_id = "";
    public String barcode = "";
    public String tags;
    public String jobStatus = "";
    public int jobType;
    public int has_pickup;
    public int has_delivery;
    public String pickupDeliveryRelationship = "";
    public String job_description = "";
    public String customerName = "";
    public String phoneNumber = "";
    public String customer_email = "";
    public String jobAddress = "";
    public LatLng latLng;
    /** Stored as yyyy-MM-dd HH:mm:ss */
    public String jobPickupDatetime = "";
    public String jobDeliveryDatetime = "";
    public Fields fields;

    public static class Fields {
        public ArrayList<CustomField> custom_field;
    }

    public Constants.TaskType getTaskType() {
        for (Constants.TaskType type : Constants.TaskType.values()) {
            if (type.getValue() == jobType) return type;
        }
        // An unmatched jobType yields null, so callers must check before switching on it.
        return null;
    }

    public boolean hasCustomFields() {
        // Also false when fields or its list is missing, not only when the list is empty.
        return fields != null && fields.custom_field != null && !fields.custom_field.isEmpty();
    }

    public boolean hasPickup() {
        return has_pickup == 1;
    }

    public boolean hasDelivery() {
        return has_delivery == 1;
    }

    public String getStartDateTime(Context context) {
        return inUserFormat(jobPickupDatetime, context);
    }

    public String getEndDateTime(Context context) {
        return inUserFormat(jobDeliveryDatetime, context);
    }

    /**
     * Example: a stored pickup time at 14:30 shows as "02:30 PM" after the user's date pattern on
     * a 12-hour device.
     */
    private static String inUserFormat(String dateTime, Context context) {
        return DateUtils.getInstance().parseDateAs(dateTime, DateUtils.STORED_FORMAT,
                Dependencies.INSTANCE.getDateAndTimeFormat(context), Dependencies.INSTANCE.getLocale(context));
    }
}
