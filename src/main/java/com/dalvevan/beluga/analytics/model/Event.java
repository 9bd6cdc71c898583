/*
 * Models one analytics event with a category, action, label, value and time, and converts it to
 * and from a compact JSON object keyed by the short KEY_ constants. A round trip is asString
 * followed by parse, which reads each key back with opt calls. An event counts as usable only when
 * both category and action are non-empty. The two-argument constructor and the category and action
 * setters enforce this.
 */
package com.dalvevan.beluga.analytics.model;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    public static final String KEY_CATEGORY = "ctg";
    public static final String KEY_ACTION = "act";
    public static final String KEY_LABEL = "lab";
    public static final String KEY_VALUE = "val";
    public static final String KEY_TIME = "t";

    private static final String TAG = Event.class.getSimpleName();

    private String category;
    private String action;
    private String label;
    private int value;
    private long time;

    public Event() {
    }

    /**
     * Throws right after assignment if either argument is null or empty, so an instance built here
     * always passes available().
     */
    public Event(String category, String action) {
        this.category = category;
        this.action = action;
        if (!available()) {
            throw new IllegalArgumentException("category and action can not be null");
        }
    }

    /**
     * Never returns null: empty input and unparseable JSON both yield a blank Event. Missing keys
     * come back as empty strings or 0, so a parsed event with no ctg or act fails available().
     */
    public static Event parse(String eventString) {
        Event event = null;
        if (TextUtils.isEmpty(eventString)) {
            event = new Event();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(eventString);
                if (jsonObject == null) {
                    event = new Event();
                } else {
                    event = new Event();
                    event.category = jsonObject.optString(KEY_CATEGORY);
                    event.action = jsonObject.optString(KEY_ACTION);
                    event.label = jsonObject.optString(KEY_LABEL);
                    event.value = jsonObject.optInt(KEY_VALUE);
                    event.time = jsonObject.optLong(KEY_TIME);
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "parse event from content " + eventString + "exception");
                e.printStackTrace();
                event = new Event();
            }


        }

        return event;
    }

    /**
     * org.json drops a key whose value is null, so an unset label is left out of the output rather
     * than written as null. This returns null only if put throws.
     */
    public JSONObject asJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_CATEGORY, category);
            jsonObject.put(KEY_ACTION, action);
            jsonObject.put(KEY_LABEL, label);
            jsonObject.put(KEY_VALUE, value);
            jsonObject.put(KEY_TIME, time);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public String asString() {
        JSONObject jsonObject = asJsonObject();
        return jsonObject == null ? null : jsonObject.toString();
    }

    public boolean available() {
        return !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action);
    }


    public synchronized void setAction(String action) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("action can not be null .");
        }
        this.action = action;
    }

    public synchronized void setCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("category can not be null .");
        }
        this.category = category;
    }

    /**
     * A null or empty label is stored as "-", so after this call the label is never empty.
     */
    public synchronized void setLabel(String label) {
        this.label = label;
        if (TextUtils.isEmpty(this.label)) {
            this.label = "-";
        }
    }

    public synchronized void setTime(long time) {
        this.time = time;
    }

    public synchronized void setValue(int value) {
        this.value = value;
    }
}
