package com.dorbetra.torch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

public class FlashlightAPI8 extends FlashlightAPI {

	private static final String TAG = "torch";

	// 声明摄像头对象
	private Camera mFlashlight = null;
	private Camera.Parameters parameters;

	@Override
	public boolean checkFlashlight(Context context) {
		// context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) context;

		// 检查是否接受摄像头功能
		final PackageManager pm = activity.getPackageManager();
		// 得到系统的可用功能列表
		final FeatureInfo[] featureList = pm.getSystemAvailableFeatures();
		boolean bReturn = false;
		// Stops at the first flash feature. Returns false if no listed feature matches.
		for (FeatureInfo f : featureList) {
			// 判断是否可以得到CAMERA_FLASH的功能
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { // 判断设备的硬件是否支持闪光灯。
				// 输出可接受控制信息
				Log.v(TAG, "This device does supports control of a flashlight");
				bReturn = true;
				break;
			}

		}
		return bReturn;
	}

	// 打开手电筒
	@Override
	public void enableFlashlight(TorchView view) {
		openCameraLight(view);
		// The flag is set even when preview setup fails, because openCameraLight catches that
		// exception.
		Config.setIfFlashlightBright(true);
	}

	// 关闭手电筒
	public void disableFlashlight() {
		closeCameraLight();
		Config.setIfFlashlightBright(false);
	}

	// 开启摄像头闪光灯
	private void openCameraLight(TorchView view) {
		FunctionLog.D("openCameraLight()");
		// Each enable opens a new Camera. closeCameraLight releases it, so enables and disables
		// must alternate.
		this.mFlashlight = Camera.open();
		parameters = mFlashlight.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);// 设置为torch
		// 通过预览实现手电亮，该操作应该和设备有关
		try {
			// Parameters are applied and the preview is attached to the hidden surface before
			// startPreview. Failures here are only printed.
			mFlashlight.setParameters(parameters);
			mFlashlight.setPreviewDisplay(view.mFlashHideView.getHolder());
			mFlashlight.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭摄像头闪光灯
	private void closeCameraLight() {
		FunctionLog.D("closeCameraLight()");

		// Flash off, then stop preview, then release. After release the Camera cannot be used, so
		// the next enable opens it again. It is released even when the first two fail.
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 设置为off
		try {
			mFlashlight.setParameters(parameters);
			mFlashlight.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mFlashlight.release(); // 资源释放。

	}

}
