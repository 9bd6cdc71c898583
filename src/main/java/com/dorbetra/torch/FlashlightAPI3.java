package com.dorbetra.torch;

import java.lang.reflect.Method;

import android.content.Context;
import android.os.IBinder;

/**
 * FlashlightAPI for platforms before level 8, which have no torch flash mode: the flashlight is
 * switched through the hardware service that those platforms keep hidden.
 */
public class FlashlightAPI3 extends FlashlightAPI {

	private Object mHardwareService;
	private Method mSetFlashlightEnabled;

	@Override
	public boolean checkFlashlight(Context context) {
		// False where the service or its flashlight call is missing.
		try {
			Method getService = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class);
			IBinder binder = (IBinder) getService.invoke(null, "hardware");
			Method asInterface = Class.forName("android.os.IHardwareService$Stub")
					.getMethod("asInterface", IBinder.class);
			mHardwareService = asInterface.invoke(null, binder);
			mSetFlashlightEnabled = mHardwareService.getClass().getMethod(
					"setFlashlightEnabled", boolean.class);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void enableFlashlight(TorchView view) {
		setFlashlight(true);
	}

	@Override
	public void disableFlashlight() {
		setFlashlight(false);
	}

	private void setFlashlight(boolean on) {
		FunctionLog.D("setFlashlight(" + on + ")");
		try {
			mSetFlashlightEnabled.invoke(mHardwareService, on);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Config.setIfFlashlightBright(on);
	}

}
