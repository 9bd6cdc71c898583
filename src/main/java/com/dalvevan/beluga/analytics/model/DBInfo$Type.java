package com.dalvevan.beluga.analytics.model;

/**
 * The constructor ignores its argument; only the two string constants carry meaning.
 */
public class DBInfo$Type {
    public static final String SYSTEM = "system";
    public static final String CUSTOM = "custom";

    public DBInfo$Type(DBInfo info) {
    }
}
