package com.dorbetra.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class Util {
	/**
	 * The bitmap scaled, filtered, to w by h.
	 */
	public static Bitmap changeBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
