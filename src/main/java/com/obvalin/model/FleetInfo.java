package com.obvalin.model;

/** The fleet's settings as sign-in stored them. */
public class FleetInfo {
    public Map map;
}
