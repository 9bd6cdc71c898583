/*
 * Abstract flashlight control: subclasses check for the hardware and turn the light on and off,
 * and getAPI hands out one shared instance created on the first call.
 */
package com.dorbetra.torch;

import android.content.Context;
import android.os.Build;

public abstract class FlashlightAPI {
	
	protected static final String TAG = "torch";
	
	private static FlashlightAPI api;
	
	abstract public boolean checkFlashlight(Context context);

	public static FlashlightAPI getAPI() {
		
		// The first call fixes the choice; every later call returns the same object.
		if (api == null) {
			// API 8 and later use FlashlightAPI8, older versions use FlashlightAPI3
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) api = new FlashlightAPI8();
			else api = new FlashlightAPI3();
		}
	
		return api;
	}
	
	abstract public void enableFlashlight(TorchView view);

	abstract public void disableFlashlight();

}
