package com.dorbetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.View;

import com.dorbetra.R;
import com.dorbetra.util.Util;

/**
 * Compass. The dial turns to the heading from the orientation sensor, and the heading shows in
 * degrees with its direction in words.
 */
public class CompassView extends View implements SensorListener {

	// 八个方向，每个45度，从北开始顺时针
	private static final int[] DIRECTIONS = { R.string.North,
			R.string.North_East, R.string.East, R.string.South_East,
			R.string.South, R.string.South_West, R.string.West,
			R.string.North_West };

	private Context mContext;
	private int devicewidth;
	private int devicehigh;
	private int sideLen = 0;

	private Bitmap bmpCompassBk;
	private Bitmap bmpCompassUp;

	private boolean bSupport;
	private float degree = 0;

	private Paint paint = new Paint();

	public CompassView(Context context, int devicewidth, int devicehigh) {
		super(context);
		this.mContext = context;
		this.devicewidth = devicewidth;
		this.devicehigh = devicehigh;

		this.setBackgroundColor(0xff131313);

		// The dial is 9/10 of the shorter side, so 432 px on a 480 px width.
		sideLen = (devicehigh > devicewidth) ? devicewidth : devicehigh;
		sideLen = sideLen * 9 / 10;
		bmpCompassBk = Util.changeBitmap(BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.compassbk), sideLen, sideLen);
		bmpCompassUp = Util.changeBitmap(BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.compassup), sideLen, sideLen);

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(devicewidth * 40 / 480);

		// registerListener returns false where the device has no orientation sensor.
		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		bSupport = sm.registerListener(this, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!bSupport) {
			paint.setColor(0xffbebebe);
			paint.setTextSize(devicewidth * 25 / 480);
			canvas.drawText(mContext.getString(R.string.not_support_compass),
					devicewidth / 2, devicehigh / 2, paint);
			return;
		}

		int left = (devicewidth - sideLen) / 2;
		int top = (devicehigh - sideLen) / 3;

		// The dial turns against the heading, so its north mark keeps pointing north.
		Matrix matrix = new Matrix();
		matrix.setRotate(-degree, sideLen / 2, sideLen / 2);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(bmpCompassBk, matrix, paint);
		canvas.drawBitmap(bmpCompassUp, left, top, paint);

		paint.setColor(0xff60c206);
		canvas.drawText((int) degree + mContext.getString(R.string.Degree),
				devicewidth / 2, top + sideLen + devicewidth * 70 / 480, paint);
		canvas.drawText(mContext.getString(getDirection(degree)),
				devicewidth / 2, top + sideLen + devicewidth * 120 / 480, paint);
	}

	/**
	 * The direction word of a heading in [0, 360): each sector is 45 degrees wide and centred on
	 * its direction, so 22.5 is already North_East and 337.5 already North_West.
	 */
	private int getDirection(float heading) {
		return DIRECTIONS[(int) ((heading + 22.5f) / 45) % 8];
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
			// values[0] is the azimuth, 0 north, 90 east.
			degree = values[SensorManager.DATA_X];
			invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);

		if (bmpCompassBk != null && !bmpCompassBk.isRecycled()) {
			bmpCompassBk.recycle();
			bmpCompassBk = null;
		}
		if (bmpCompassUp != null && !bmpCompassUp.isRecycled()) {
			bmpCompassUp.recycle();
			bmpCompassUp = null;
		}
	}
}
