/*
 * Sends verbose messages under one fixed tag, so they filter together.
 */
package com.dorbetra.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogApi {
	private static final String TAG = "AndroidRuler";

	public static void DebugV(String msg) {
		Log.v(TAG, msg);
	}
}
