package com.obvalin.model;

/** The value of a table's location cell: the address and its coordinates. */
public class CustomFieldTableValue {
    public String add;
    public Object lat;
    public Object lng;

    public CustomFieldTableValue(String add, Object lat, Object lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }
}
