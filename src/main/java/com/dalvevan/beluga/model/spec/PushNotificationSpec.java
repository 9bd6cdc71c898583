package com.dalvevan.beluga.model.spec;

import org.json.JSONObject;

/**
 * The policy for the push notification: times pushes spread over days, and the pushes that the
 * server has already recorded.
 */
public class PushNotificationSpec {

    private int days;
    private int times;
    private int pushTimes;

    public PushNotificationSpec(JSONObject json) {
        days = json.optInt("days");
        times = json.optInt("times");
        pushTimes = json.optInt("push_times");
    }

    public int getDays() {
        return days;
    }

    public int getTimes() {
        return times;
    }

    public int getPushTimes() {
        return pushTimes;
    }
}
