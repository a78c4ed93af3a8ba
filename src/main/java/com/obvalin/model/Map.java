package com.obvalin.model;

/** The fleet's map settings. */
public class Map {
    public String googleKey;
}
