package com.dalvevan.beluga.util;

import java.util.ArrayList;
import java.util.List;

// Logging is disabled: every method only keeps the flag switched off.
public class LogHelper {
    /**
     * No shown code sets this to true, and every logging call writes false again.
     */
    private static boolean enabled;
    private static String TAG = "LogHelper";
    private static List ignoredClasses = new ArrayList();
    static {
        enabled = false;
        ignoredClasses.add("PSHttpClient");
        ignoredClasses.add("AsyncAdInfoTask");
        ignoredClasses.add("AsyncAdsSpecTask");
        ignoredClasses.add("TrackerHelper");
        ignoredClasses.add("Beta1TestSingleTest");
    }
    /**
     * Arguments are ignored, yet callers still build their message strings, such as the
     * concatenations in ApkUtil and DroidHelper.
     */
    public static void d(String s) {
        enabled = false;
    }

    public static void d(String s, String s1) {
        enabled = false;
    }

    public static void e(String s) {
        enabled = false;
    }

    public static void e(String s, String s1) {
        enabled = false;
    }

    public static void i(String s) {
        enabled = false;
    }

    public static void i(String s, String s1) {
        enabled = false;
    }

    public static void v(String s, String s1) {
        enabled = false;
    }

    public static void w(String s) {
        enabled = false;
    }

    public static void w(String s, String s1) {
        enabled = false;
    }
}
