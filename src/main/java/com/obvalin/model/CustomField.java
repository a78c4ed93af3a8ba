package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A custom field of a task; parcelled as its Gson JSON, without its view and listener.
 */
public class CustomField implements Parcelable {
    public String label;
    @SerializedName("display_name")
    public String displayName;
    public String data_type;
    public String template_id;
    public int app_side;
    public String required = "0";
    public String value;
    public String input;
    public String data;
    public String fleet_data;
    public int appCheck;
    public boolean show = true;
    public int before_start;
    public ArrayList<Item> dropdown = new ArrayList<>();
    @SerializedName("child_items")
    private ArrayList<Item> childItemList = new ArrayList<>();
    public transient View view;
    private transient Listener listener;

    /** A dropdown value, or a child item of a conditional field with the fields shown when it is chosen. */
    public static class Item {
        public String id;
        public String value;
        public ArrayList<CustomField> items = new ArrayList<>();
    }

    /** The view that shows a field; reflect() shows a handed-back field's values. */
    public interface Listener {
        void reflect(CustomField customField);
    }

    public boolean isShow() {
        return show;
    }

    public boolean isBeforeStart() {
        return before_start == 1;
    }

    public String getApp_sideString() {
        return String.valueOf(app_side);
    }

    public ArrayList<Item> getChildItemList() {
        return childItemList;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CustomField.class);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
