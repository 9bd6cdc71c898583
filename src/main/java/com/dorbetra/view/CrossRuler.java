/*
 * Shows a level gauge: a green cross-hair through the screen centre and two copies of one bitmap,
 * each rotated by an angle computed from the accelerometer, with the first angle printed as text.
 * onSensorChanged writes angle and angle1, and onDraw reads them on each repaint that the handler
 * schedules. A touch moves the rotation pivot and the bitmaps' top edge to the finger. Detaching
 * recycles the bitmap, unregisters the sensor listener and stops the repaint loop.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorbetra.R;

import java.text.DecimalFormat;

public class CrossRuler extends ImageView implements SensorListener {

	private float x = 0;
	private float y = 0;
	private float z = 0;
	private double angle = 0;
	private double angle1 = 0;
	private Context mContext;
	private int devicewidth;
	private int devicehigh;
	private Bitmap bmpCrossRuler;
	private double destAngle = 0;
	private int nTouchX1 = 0;
	private int nTouchY1 = 0;

	private int nTouchX2 = 0;
	private int nTouchY2 = 0;

	private int nMoveX = 0;
	private int nMoveY = 0;

	private int bmpHeight;
	private int startX = 0;
	private int startY = 0;

	private int centerX = 0;
	private int centerY = 0;

	DecimalFormat myformat = new DecimalFormat("#0.0");

	private Paint paint = new Paint();
	private static final float MaxSpeed = 5.0f;//回弹最高速度

	private static final int Msg_Invalidate = 1000;
	private int Time_Invalidate = 100;// 重绘时间间隔

	/**
	 * Each message posts the next one, so from construction until it leaves the window the view
	 * redraws about every 100 ms.
	 */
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
		Paint paint = new Paint();

		paint.setColor(Color.GREEN);

		canvas.drawLine(0, devicehigh / 2, devicewidth, devicehigh / 2, paint);
		canvas.drawLine(devicewidth / 2, 0, devicewidth / 2, devicehigh, paint);

		// preRotate applies the rotation before the translation, so (centerX, centerY) is a pivot
		// in bitmap coordinates that lands on screen at (startX + centerX, startY + centerY).
		Matrix matrix = new Matrix();
		matrix.setTranslate(startX, startY);
		matrix.preRotate((float) angle, centerX, centerY);

		paint.setAntiAlias(true);
		canvas.drawBitmap(bmpCrossRuler, matrix, paint);
		Matrix matrix2 = new Matrix();
		matrix2.setTranslate(startX, startY);
		matrix2.preRotate((float) angle1, centerX, centerY);

		paint.setAntiAlias(true);
		// Text size and position scale with the screen: for 480 x 800 the size is 4000 / 48 = 83,
		// and the right-aligned text ends at x 460, y 114.
		paint.setTextSize(devicehigh * 5 / 48);
		paint.setColor(0xff60c306);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawBitmap(bmpCrossRuler, matrix2, paint);
		// The "#0.0" pattern prints one decimal, so 45 degrees shows as 45.0.
		canvas.drawText(myformat.format(angle), devicewidth * 460 / 480,
				devicehigh / 7, paint);

	}

	public CrossRuler(Context context, int devicewidth, int devicehigh) {
		super(context);
		this.mContext = context;
		this.devicewidth = devicewidth;
		this.devicehigh = devicehigh;

		// With a 480 px width, startX is -120 and centerX is 360, so the pivot sits at screen x
		// 240, on the green vertical line. startY puts the bitmap top on the horizontal line; the
		// pivot is the bitmap's middle.
		startX = -devicewidth / 4;
		startY = devicehigh / 2;

		centerX = devicewidth * 3 / 4;

		bmpCrossRuler = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.levelline);
		bmpHeight = bmpCrossRuler.getHeight();

		centerY = bmpHeight / 2;

		hHandler.sendEmptyMessageDelayed(Msg_Invalidate, Time_Invalidate);

		SensorManager sm = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(CrossRuler.this, SensorManager.SENSOR_ORIENTATION
				| SensorManager.SENSOR_ACCELEROMETER
				| SensorManager.SENSOR_MAGNETIC_FIELD,
				SensorManager.SENSOR_DELAY_UI);

		// The listener returns false, so touches fall through to onTouchEvent.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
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

		// The bitmap is recycled and nulled, and removeMessages afterwards ends the self-reposting
		// repaint loop.
		if (bmpCrossRuler != null && !bmpCrossRuler.isRecycled()) {
			bmpCrossRuler.recycle();
			bmpCrossRuler = null;
			System.gc();
		}
		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);
		hHandler.removeMessages(Msg_Invalidate);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {

		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			float x = values[SensorManager.DATA_X];
			float y = values[SensorManager.DATA_Y];
			float z = values[SensorManager.DATA_Z];

			this.x = x;
			this.y = y;
			this.z = z;
			// Angle of the x/y gravity components in degrees: x = 1, y = 1 gives 45. With y at 0
			// the float division gives an infinity and atan returns ±90.
			double temp = Math.atan(x / y);
			angle = temp * 180 / Math.PI;

			// For nonzero x and y, atan(x/y) + atan(y/x) is ±90, so angle1 differs from angle by
			// 90 degrees and the second bitmap is drawn perpendicular to the first; x = 1, y = 1
			// gives -45.
			double temp2 = Math.atan(y / x);

			angle1 = -temp2 * 180 / Math.PI;

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Adding devicewidth / 4 cancels startX = -devicewidth / 4, so the pivot's screen x equals
		// the touch x; startY puts the bitmap top at the touch y, with the pivot half a bitmap
		// height below. Returning true keeps the following move events coming.
		centerX = (int) event.getX() + devicewidth / 4;

		startY = (int) event.getY();
		return true;

	}

}
