/*
 * Draws a circular magnifier over the camera preview. Each frame goes through the native
 * decodeYUV420SP, which fills an int pixel array for a square region, and that array becomes a
 * bitmap that onDraw draws scaled by the zoom factor inside a circular clip. The layout sets the
 * factor and the camera callback supplies frames through setBitmap; onDraw always uses the latest
 * bitmap. After the first exception in setBitmap, later frames are ignored and a message is shown.
 */
package com.dorbetra.magnifier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

import com.dorbetra.R;

public class MagnifierView extends View {

	public float radius, factor;
	private float mCurrentX, mCurrentY;
	private Bitmap mBitmap;
	public int[] rgbBuf;
	private Path mPath = new Path();
	private Matrix matrix = new Matrix();
	/**
	 * Native method from the library loaded in the static block; it takes the output array, the
	 * frame bytes, the frame size and the left, right, top and bottom bounds computed in
	 * setBitmap.
	 */
	public native void decodeYUV420SP(int[] rgb, byte[] buf, int width, int height,int left,int right,int top,int bottom );

	MagnifierLayout mMainActivity;
	/**
	 * Cleared after the first failure so later frames skip conversion entirely.
	 */
	private boolean bSupport=true;	
	CameraView mCameraView;

	// 构造函数，主要初始化放大区域的中心点和半径
	public MagnifierView(MagnifierLayout context,final int intScreenX,final int intScreenY) {
		super(context.mContext);
		mMainActivity=context;
		bSupport = true;

		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			// For a 720-pixel height the radius is 300, and the center (300, 300) is the middle of
			// the 600x600 view the layout gives this view.
			radius = intScreenY*20.0f/48.0f;

			mCurrentX = intScreenY*20.0f/48.0f;
			mCurrentY = intScreenY*20.0f/48.0f;
		}
		else
		{
			radius = intScreenX/4.0f;

			mCurrentX = intScreenX/4.0f;
			mCurrentY = intScreenX/4.0f;		
		}

		factor = 3.0f;
		// The circle is built once around (radius, radius), so it sits at the view's top-left
		// origin and is moved by the translate in onDraw.
		mPath.addCircle(radius, radius, radius, Path.Direction.CCW);
		matrix.setScale(factor, factor);
	}

	
	// 功能：设置倍数值
	public void setFactor(float midfactor) {
		factor = midfactor;
		// Rebuilding the matrix here is how onDraw picks up the new zoom.
		matrix.setScale(factor, factor);
	}

	
	// 功能：获取缩放倍数值
	public float getFactor() {
		return factor;
	}

	
	// 功能：实时刷新图片，并调用native函数将视频数据转换为图片
	public void setBitmap(byte []data, Camera myCamera,final int intScreenX, final int intScreenY) {
		if(bSupport)
		{
			// The parameters named intScreenX and intScreenY carry the preview frame's width and
			// height, and the wide/tall test below is applied to them.
			int width=intScreenX,height=intScreenY;
			try {
				System.gc();

				// The previous bitmap is recycled before the next is made, so the view holds at
				// most one at a time.
				if (mBitmap != null) {
					if(!mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap=null;
					}
				}

				if(intScreenX/800.0f>=intScreenY/480.0f)
				{
					if(rgbBuf==null){
						// For a 720-pixel frame height the side is 660, and the buffer holds 660 *
						// 660 * 3 = 1306800 ints; only the first side * side entries form the
						// bitmap.
						rgbBuf = new int[intScreenY*11/12*intScreenY*11/12*3];
                	}
					decodeYUV420SP(rgbBuf, data, width, height,intScreenX/2-intScreenY*5/6+intScreenY/8-intScreenY/24,intScreenX/2-intScreenY*5/6+intScreenY*23/24+intScreenY/24,intScreenY/20-intScreenY/24,intScreenY/24+intScreenY*11/12);
					mBitmap = Bitmap.createBitmap(rgbBuf, intScreenY*11/12, intScreenY*11/12, Bitmap.Config.ARGB_8888);
				}
				else
				{
					if(rgbBuf==null){
						rgbBuf = new int[intScreenX/2*intScreenX/2*3];
                	}
					decodeYUV420SP(rgbBuf, data, width, height,intScreenX*24/320,intScreenX*(24+160)/320,intScreenX*(16)/320+(intScreenY/2-intScreenX*3/10),intScreenX*(176)/320+(intScreenY/2-intScreenX*3/10));
					mBitmap = Bitmap.createBitmap(rgbBuf, intScreenX/2, intScreenX/2, Bitmap.Config.ARGB_8888);
				}

				if(rgbBuf!=null)
					{
    					// Dropping the reference makes the next frame allocate a fresh buffer.
    					rgbBuf = null;
					}
				invalidate();

			} catch (Exception e) {
				e.printStackTrace();
				bSupport=false;
				Toast.makeText(mMainActivity.mContext, mMainActivity.mContext.getString(R.string.magnifier_not_support), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	// 功能：在canvas中绘制图形
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(Color.TRANSPARENT);


		// The first translate moves the clip circle to the current center, which is an offset of 0
		// while the center equals the radius.
		canvas.translate(mCurrentX - radius, mCurrentY - radius);
		try {
			canvas.clipPath(mPath);
		} catch (Exception e) {
			try {
				// clipPath can throw on a hardware-accelerated canvas, so the retry draws in
				// software.
				setLayerType(LAYER_TYPE_SOFTWARE, null);
				canvas.clipPath(mPath);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		// The second translate shifts the scaled bitmap so the point (mCurrentX, mCurrentY) lands
		// at the circle's center; with radius 300 and factor 1.2 the offset is 300 - 360 = -60 on
		// each axis.
		canvas.translate(radius - mCurrentX * factor, radius - mCurrentY * factor);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, matrix, null);
			}
	 }

	@Override
	protected void onDetachedFromWindow() {
		if (mBitmap != null) {
			if(!mBitmap.isRecycled()){
				mBitmap.recycle();
				mBitmap=null;
			}
		}
		if(mPath!=null)
		{
			mPath=null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	
	// 功能：加载jni库文件
	static {
		System.loadLibrary("tool");
	}
}
