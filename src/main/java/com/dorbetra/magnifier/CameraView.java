/*
 * Opens the camera when the surface appears, shows its preview on this surface and passes each
 * preview frame, with the preview width and height, to the layout's magnifier view. The three
 * surface callbacks share the camera field: surfaceCreated opens and configures it, surfaceChanged
 * sets the size and starts the preview, and surfaceDestroyed stops and releases it. stop only sets
 * a flag that makes the frame callback drop later frames; the camera keeps running until the
 * surface goes away.
 */
package com.dorbetra.magnifier;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

// 类CameraView功能：视频数据获取
public class CameraView extends SurfaceView { 
	/**
	 * Owning layout; the frame callback reaches the magnifier view through it.
	 */
	MagnifierLayout mMainActivity;
	private SurfaceHolder mSurfaceholder; 
	private Camera mCamera; 
	/**
	 * Set once the preview display is attached; surfaceDestroyed stops the preview and removes the
	 * frame callback only when it is true.
	 */
	private boolean preview;
	/**
	 * Cleared when the display is attached and set by stop; the frame callback checks it on every
	 * frame.
	 */
	private boolean bStop;
	
	public CameraView(MagnifierLayout context,final int intScreenX,final int intScreenY) {
		super(context.mContext); 
		mMainActivity = context;

		mSurfaceholder = getHolder();
		mSurfaceholder.addCallback(new SurfaceHolder.Callback() {

			// Tries the surface size as the preview size first. If the camera rejects it, falls
			// back to the widest supported size. If that also fails, the preview starts with the
			// parameters the camera already had. A camera given back in surfaceCreated is skipped.
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (mCamera == null) return;
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("portrait", "landspace");
				try{
					parameters.setPreviewSize(width, height);
					mCamera.setParameters(parameters);
				}catch(Exception e){
					try{
						List<Camera.Size> listSize=parameters.getSupportedPreviewSizes();
						int maxWidth=0;
						int maxHeight=0;
						// Keeps the size with the largest width, and only a strictly larger width
						// replaces it, so ties keep the first size found; with an empty list both
						// stay 0.
						for(int i=0;i<listSize.size();i++){
							if(listSize.get(i).width>maxWidth){
								maxWidth=listSize.get(i).width;
								maxHeight=listSize.get(i).height;
							}
						}
						parameters.setPreviewSize(maxWidth, maxHeight);
						mCamera.setParameters(parameters);						
					}
					catch(Exception ee){
						ee.printStackTrace();
						Log.v("test","error to set params"); 
					}
				}
				mCamera.startPreview(); 
			} 

			public void surfaceCreated(SurfaceHolder holder) { 
				mCamera = Camera.open();
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("portrait", "landspace");
				try{
					List<Camera.Size> listSize=parameters.getSupportedPreviewSizes();
					int maxWidth=0;
					int maxHeight=0;
					// Same widest-width scan as the fallback in surfaceChanged, run here so the
					// camera already has a size before the surface size is known.
					for(int i=0;i<listSize.size();i++){
						if(listSize.get(i).width>maxWidth){
							maxWidth=listSize.get(i).width;
							maxHeight=listSize.get(i).height;
						}
					}
					parameters.setPreviewSize(maxWidth, maxHeight);
					mCamera.setParameters(parameters);
				}catch(Exception e){
					e.printStackTrace();
				}
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("portrait", "landspace");
				// Frames start arriving only after startPreview runs in surfaceChanged.
				mCamera.setPreviewCallback(previewCallback);

				try { 
					mCamera.setPreviewDisplay(holder); 
					preview = true;
					bStop = false;
				} catch (IOException e) { 
					// Without a display there is no preview: the camera is given back.
					mCamera.release(); 
					mCamera = null; 
				} 
			}

			public void surfaceDestroyed(SurfaceHolder holder) { 
				if (mCamera != null) {
					if (preview) { 
						mCamera.stopPreview(); 
						mCamera.setPreviewCallback(null);
					} 
					mCamera.release();
					mCamera = null;
					
				}
			} 
		});

		// Older platforms need the push-buffer type for a surface that shows a camera preview.
		mSurfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	// 摄像头视频数据接口，在摄像头修改分辨率后接收到的视频数据
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {		
		public void onPreviewFrame(byte[] data, Camera myCamera) {
			if(!bStop){
				// The preview size is read from the camera on every frame, so the magnifier always
				// gets the size last set in surfaceChanged.
				mMainActivity.mMagnifierView.setBitmap(data,myCamera,myCamera.getParameters().getPreviewSize().width,myCamera.getParameters().getPreviewSize().height);
			}
		}
	};

	public void stop()
	{
		// Only blocks frame delivery; the camera stays open until surfaceDestroyed releases it.
		bStop=true;

	}
	
}
