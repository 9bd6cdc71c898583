package com.dorbetra.torch;

import android.util.Log;

/**
 * The torch package's debug log: info, debug and verbose messages.
 */
public class PrintfLog {
	
	private static final String TAG = "torch";
	
	public static void I(String msg)
	{
		Log.i(TAG, msg);
	}
	
	public static void D(String msg)
	{
		Log.d(TAG, msg);
	}
	
	public static void V(String msg)
	{
		Log.v(TAG, msg);
	}

}
