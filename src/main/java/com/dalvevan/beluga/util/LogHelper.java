/*
 * Static logging entry points at the d, e, i, v and w levels, each with an optional tag, used by
 * ApkUtil and DroidHelper; no method writes its message anywhere.
 */
package com.dalvevan.beluga.util;

import java.util.ArrayList;
import java.util.List;

// Logging is disabled: every method only keeps the flag switched off.
public class LogHelper {
    /**
     * Cleared in the static block and again by each call, so it stays false.
     */
    private static boolean enabled;
    private static String TAG = "LogHelper";
    /**
     * Raw list holding five class-name strings, added once in the static block.
     */
    private static List ignoredClasses = new ArrayList();
    static {
        enabled = false;
        ignoredClasses.add("PSHttpClient");
        ignoredClasses.add("AsyncAdInfoTask");
        ignoredClasses.add("AsyncAdsSpecTask");
        ignoredClasses.add("TrackerHelper");
        ignoredClasses.add("Beta1TestSingleTest");
    }
    public static void d(String msg) {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        enabled = false;
    }

    public static void e(String msg) {
        enabled = false;
    }

    public static void e(String tag, String msg) {
        enabled = false;
    }

    public static void i(String msg) {
        enabled = false;
    }

    public static void i(String tag, String msg) {
        enabled = false;
    }

    public static void v(String tag, String msg) {
        enabled = false;
    }

    public static void w(String msg) {
        enabled = false;
    }

    public static void w(String tag, String msg) {
        enabled = false;
    }
}
