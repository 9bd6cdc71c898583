/*
 * Holds a single screen-bright wake lock. Such a lock counts acquires by default, so wakeLock and
 * wakeUnlock check isHeld first to acquire or release it at most once.
 */
package com.dorbetra.view;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and bright while the flashlight screen shows.
 */
public class FlashLightView {
	private PowerManager.WakeLock mWakeLock;

	public FlashLightView(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"AndroidRuler:FlashLight");
	}

	public void wakeLock() {
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
	}

	public void wakeUnlock() {
		if (mWakeLock.isHeld())
			mWakeLock.release();
	}
}
