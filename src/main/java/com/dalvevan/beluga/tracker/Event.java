package com.dalvevan.beluga.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track event: the promoted package, the ad type, the action (1 impression, 2 click, 3 install)
 * and when it happened.
 */
public class Event {
	public String packageName;
	public int adType;
	public int action;
	public long timeStamp;

	public Event(String packageName, int adType) {
		this.packageName = packageName;
		this.adType = adType;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("packageName", packageName);
			json.put("adType", adType);
			json.put("action", action);
			json.put("timeStamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Null for a null object or one without a package name.
	 */
	public static Event fromJson(JSONObject json) {
		if (json == null || json.optString("packageName").length() == 0) {
			return null;
		}
		Event event = new Event(json.optString("packageName"), json.optInt("adType"));
		event.action = json.optInt("action");
		event.timeStamp = json.optLong("timeStamp");
		return event;
	}
}
