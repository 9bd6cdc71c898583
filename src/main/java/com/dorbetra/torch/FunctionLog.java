package com.dorbetra.torch;

import android.util.Log;

/**
 * Logs the functions that the torch package calls.
 */
public class FunctionLog {
	
	private static final String TAG = "torch";
	
	public static void D(String function)
	{
		Log.d(TAG, "function: " + function);
	}

}
