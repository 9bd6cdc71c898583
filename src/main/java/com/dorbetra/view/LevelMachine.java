/*
 * Draws a bubble level: the accelerometer sets a target point inside a centred square, and every
 * 20 ms the handler repaints, each repaint moving the bubble one step toward that target before
 * drawing it between a background and a shell bitmap. The step grows with distance, isOut keeps
 * the bubble within a circle of radius radis, and the orientation sensor supplies the pitch and
 * roll figures printed under the dial. The constructor sizes the bitmaps and the circle from the
 * shorter screen side.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.dorbetra.R;
import com.dorbetra.util.Util;

public class LevelMachine extends View implements SensorListener {

	private static final int Msg_Invalidate = 1000;
	private int Time_Invalidate = 20;// 重绘时间间隔

	// 计算速度
	private double destX = 0;
	private double destY = 0;
	private double maxSpeed = 3;
	private double minSpeed = 1;
	private double speedX = 0;
	private double speedY = 0;

	private double cx;
	private double cy;
	private float x = 0;
	private float y = 0;
	private float z = 0;
	private String pitch;
	private String roll;

	private Context mContext;
	private int devicewidth;
	private int devicehigh;
	private int sideLen = 0;
	private int radis = 0;

	// 位图Bitmap
	private Bitmap bmpLevelMachineBk;
	private Bitmap bmpLevelMachineBubble;
	private Bitmap bmpLevelMachineShell;

	// 矩形
	private Rect rcBk;

	Paint paint = new Paint();

	private Handler hHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Invalidate: {
				invalidate();
				hHandler.sendEmptyMessageDelayed(Msg_Invalidate,
						Time_Invalidate);
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.BLACK);
		drawLevelMachine(canvas);
	}

	// 绘制气泡水平仪
	private void drawLevelMachine(Canvas canvas) {

		// Speed is proportional to the remaining distance: with sideLen 480, maxSpeed 10 and the
		// target 120 px away, the bubble moves 2.5 px this frame.
		speedX = maxSpeed * (destX - cx) / sideLen;
		speedY = maxSpeed * (destY - cy) / sideLen;

		// Farther than 5 px away, a step under 1 px is raised to minSpeed with the same sign, so
		// the bubble does not crawl; within 5 px the small proportional step is kept and the
		// bubble eases in.
		if (Math.abs(destX - cx) > 5 && Math.abs(speedX) < 1) {
			speedX = speedX / Math.abs(speedX) * minSpeed;
		}

		if (Math.abs(destY - cy) > 5 && Math.abs(speedY) < 1) {
			speedY = speedY / Math.abs(speedY) * minSpeed;
		}

		double tempCx = cx + speedX;
		double tempCy = cy + speedY;

		// A step is taken only if the new centre stays inside the circle; otherwise the bubble
		// holds still, or isOut has just reset it to the centre.
		if (!isOut(tempCx, tempCy)) {
			cx = tempCx;
			cy = tempCy;
		}

		int width = bmpLevelMachineBubble.getWidth();
		int height = bmpLevelMachineBubble.getHeight();

		// Drawn in order background, bubble, text, then the shell on top of them all.
		canvas.drawBitmap(bmpLevelMachineBk, rcBk.left, rcBk.top, paint);
		canvas.drawBitmap(bmpLevelMachineBubble, (int) cx - width / 2,
				(int) cy - height / 2, paint);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffbebebe);
		paint.setStyle(Paint.Style.FILL);
		// Text size scales with width, 25 for a 480 px screen; labels end at the middle and values
		// at three quarters of the width.
		paint.setTextSize(devicewidth * 25 / 480);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(" Horizontal:", devicewidth / 2, devicehigh * 18 / 20,
				paint);
		canvas.drawText("Vertical:", devicewidth / 2, devicehigh * 19 / 20,
				paint);

		paint.setColor(0xff60c206);
		// The Vertical row shows pitch and the Horizontal row shows roll.
		canvas.drawText(pitch + "\u00b0", devicewidth * 15 / 20, devicehigh
				* 19 / 20, paint);
		canvas.drawText(roll + "\u00b0", devicewidth * 15 / 20, devicehigh * 18
				/ 20, paint);

		canvas.drawBitmap(bmpLevelMachineShell, rcBk.left, rcBk.top, paint);
	}

	/**
	 * 限制气泡在半径为radis的圆内
	 * 
	 * @param centerX
	 *            气泡圆中心点X坐标
	 * @param centerY
	 *            气泡圆中心点Y坐标
	 * @return 如果在半径为radis的圆内 false 不在其内 true
	 */
	public boolean isOut(double centerX, double centerY) {
		int orgX = devicewidth / 2;
		int orgY = devicehigh / 2;
		// Inside means strictly closer than radis minus half the bubble width, so the whole bubble
		// fits within radis; with radis 198 and a 40 px bubble that is under 178 px from the
		// screen centre.
		if (Math.pow(centerX - orgX, 2) + Math.pow(centerY - orgY, 2) < Math
				.pow(radis - bmpLevelMachineBubble.getWidth() / 2, 2)) {
			return false;
		}
		// 如果气泡超出绘制区域，强制返回
		if (Math.pow(centerX - orgX, 2) + Math.pow(centerY - orgY, 2) > Math
				.pow(radis + bmpLevelMachineBubble.getWidth() / 4, 2)) {

			// Beyond radis plus a quarter bubble width, past 208 px in that example, the bubble
			// snaps back to the centre; the method still returns true, so the caller keeps the
			// snapped position.
			cx = devicewidth / 2;
			cy = devicehigh / 2;
		}
		return true;
	}

	public LevelMachine(Context context, int devicewidth, int devicehigh) {
		super(context);
		this.mContext = context;
		this.devicewidth = devicewidth;
		this.devicehigh = devicehigh;

		cx = devicewidth / 2;
		cy = devicehigh / 2;
		pitch = String.valueOf("0");
		roll = String.valueOf("0");

		this.setBackgroundColor(0xff131313);

		bmpLevelMachineBk = BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.levelmachine);
		bmpLevelMachineBubble = BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.levelmachinebubble);
		bmpLevelMachineShell = BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.levelmachineshell);

		sideLen = (devicehigh > devicewidth) ? devicewidth : devicehigh;

		// 根据设备大小，调整气泡速度
		if (sideLen <= 240) {
			maxSpeed = 3;
		} else if (sideLen <= 320) {
			maxSpeed = 5;
		} else if (sideLen <= 480) {
			maxSpeed = 10;
		} else {
			maxSpeed = 10;
		}
		// For sideLen 480 the circle radius is 198; for 320 it is 132.
		radis = sideLen * 198 / 480;

		// 对图片缩放
		int orgLen = bmpLevelMachineBk.getWidth();
		bmpLevelMachineBk = Util.changeBitmap(bmpLevelMachineBk, sideLen,
				sideLen);

		int newLen = bmpLevelMachineBk.getWidth();

		bmpLevelMachineShell = Util.changeBitmap(bmpLevelMachineShell, sideLen,
				sideLen);

		// Multiplying before dividing scales the bubble by the background's ratio newLen / orgLen
		// without losing precision to integer division first.
		int bubbleW = bmpLevelMachineBubble.getWidth() * newLen / orgLen;
		bmpLevelMachineBubble = Util.changeBitmap(bmpLevelMachineBubble,
				bubbleW, bubbleW);
		// Square of side sideLen centred on the screen: for 480 x 800 it is (0, 160, 480, 640).
		rcBk = new Rect((devicewidth - sideLen) / 2, (devicehigh - sideLen) / 2,
				(sideLen + devicewidth) / 2, (sideLen + devicehigh) / 2);

		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, SensorManager.SENSOR_ORIENTATION
				| SensorManager.SENSOR_ACCELEROMETER
				| SensorManager.SENSOR_MAGNETIC_FIELD,
				SensorManager.SENSOR_DELAY_UI);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		cx = devicewidth / 2;
		cy = devicehigh / 2;

		// The repaint loop starts only after every bitmap and rcBk exist, since drawLevelMachine
		// reads them all.
		hHandler.sendEmptyMessageDelayed(Msg_Invalidate, Time_Invalidate);
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (bmpLevelMachineBk != null && !bmpLevelMachineBk.isRecycled()) {
			bmpLevelMachineBk.recycle();
			bmpLevelMachineBk = null;
		}

		if (bmpLevelMachineBubble != null && !bmpLevelMachineBubble.isRecycled()) {
			bmpLevelMachineBubble.recycle();
			bmpLevelMachineBubble = null;
		}

		if (bmpLevelMachineShell != null && !bmpLevelMachineShell.isRecycled()) {
			bmpLevelMachineShell.recycle();
			bmpLevelMachineShell = null;
		}

		System.gc();
		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);
		hHandler.removeMessages(Msg_Invalidate);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {

		// 得到很多组 x, y, z 数据
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			float x = values[SensorManager.DATA_X];
			float y = values[SensorManager.DATA_Y];
			float z = values[SensorManager.DATA_Z];

			this.x = x;
			this.y = y;
			this.z = z;

			// Clamping to ±GRAVITY_EARTH keeps the target within sideLen / 2 of the centre, inside
			// the square; the fields above keep the raw readings.
			if (x > SensorManager.GRAVITY_EARTH) {
				x = SensorManager.GRAVITY_EARTH;
			}
			if (x < -SensorManager.GRAVITY_EARTH) {
				x = -SensorManager.GRAVITY_EARTH;
			}
			if (y > SensorManager.GRAVITY_EARTH) {
				y = SensorManager.GRAVITY_EARTH;
			}
			if (y < -SensorManager.GRAVITY_EARTH) {
				y = -SensorManager.GRAVITY_EARTH;
			}
			// Full gravity on x puts destX at the square's left edge; x at half gravity on a 480
			// px screen gives about 240 - 120 = 120. Positive y moves destY downward the same way.
			destX = devicewidth / 2 - (float) (sideLen / 2) * x
					/ SensorManager.GRAVITY_EARTH;// x正方向向上
			destY = devicehigh / 2 + (float) (sideLen / 2) * y
					/ SensorManager.GRAVITY_EARTH;// y正方向向左
		}
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
			// The cast truncates toward zero at two decimals: 12.3456 becomes 12.34 and -12.3456
			// becomes -12.34.
			pitch = String.valueOf((int) (values[1] * 100) / 100.0f);// 保留小数点后两位
			roll = String.valueOf((int) (values[2] * 100) / 100.0f);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
