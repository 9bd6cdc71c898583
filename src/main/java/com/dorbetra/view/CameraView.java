package com.dorbetra.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview behind the cross ruler and the plumb line. The camera is opened in the
 * constructor, so a camera that cannot open throws to the caller; the preview runs in this
 * view's surface, and the camera is released when the surface goes.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraView(Context context) {
		super(context);
		mCamera = Camera.open();
		// open() gives null where the device has no back-facing camera.
		if (mCamera == null) {
			throw new RuntimeException("no camera");
		}
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface that comes back (the screen left and shown again) opens the camera again.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}
}
