/*
 * Wraps a server reply of the form {status, data}. It can be parsed from a string or from an
 * already built JSONObject, and the string overload delegates to the object one.
 */
package com.dalvevan.beluga.analytics.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    public static final int OK = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int PARAMETER_ERROR = 2;
    public static final int DATA_ERROR = 1;

    /**
     * UNKNOWN_ERROR is kept only when nothing is parsed. A reply object without a status key gets
     * 0 from optInt, which equals OK.
     */
    private int status = UNKNOWN_ERROR;
    private String data;

    private Result() {

    }

    /**
     * Never returns null. Empty or malformed input gives status UNKNOWN_ERROR with null data.
     */
    public static Result parse(String resultString) {
        Result result = null;
        if (TextUtils.isEmpty(resultString)) {
            result = new Result();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultString);
                result = parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                result = new Result();
            }

        }
        return result;
    }

    /**
     * A null object keeps the UNKNOWN_ERROR default. A missing data key gives an empty string, not
     * null.
     */
    public static Result parse(JSONObject jsonObject) {
        Result result = null;
        if (jsonObject == null) {
            result = new Result();
        } else {
            result = new Result();
            result.status = jsonObject.optInt("status");
            result.data = jsonObject.optString("data");
        }

        return result;
    }


    public synchronized String getData() {
        return data;
    }


    public synchronized int getStatus() {
        return status;
    }
}
