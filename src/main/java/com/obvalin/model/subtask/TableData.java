/*
 * Gson fills head and body straight from the JSON keys, and display_name into displayName. Both
 * lists start empty, so a missing key leaves an empty list rather than null.
 */
package com.obvalin.model.subtask;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A Table custom field's value: its columns and its rows of cells. */
public class TableData {
    public ArrayList<Head> head = new ArrayList<>();
    public ArrayList<ArrayList<Cell>> body = new ArrayList<>();

    public static class Head {
        public String label;
        @SerializedName("display_name")
        public String displayName;
        public String type;
        public String arth;
        public String id;
        public int show;
        public int app_side;
        public int required;
    }

    public static class Cell {
        public String id;
        public String head;
        /**
         * Left as Object, so Gson fills them with whatever JSON shape arrives: string, number, map
         * or list.
         */
        public Object val;
        public Object loc;
    }
}
