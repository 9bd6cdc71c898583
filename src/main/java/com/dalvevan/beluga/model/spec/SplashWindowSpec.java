package com.dalvevan.beluga.model.spec;

import org.json.JSONObject;

/**
 * The policy for the splash window: how many times a day it may show.
 */
public class SplashWindowSpec {

    private int times;

    public SplashWindowSpec(JSONObject json) {
        times = json.optInt("times");
    }

    public int getTimes() {
        return times;
    }
}
