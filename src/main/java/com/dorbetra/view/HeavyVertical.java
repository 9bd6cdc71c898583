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

import java.text.DecimalFormat;

/**
 * The plumb line: the heavyvertical image hangs from the top centre straight down as the
 * accelerometer says, with its tilt from the screen's vertical in degrees.
 */
public class HeavyVertical extends View implements SensorListener {

	private Context mContext;
	private int devicewidth;
	private int devicehigh;
	private Bitmap bmpHeavyVertical;
	private double angle = 0;

	DecimalFormat myformat = new DecimalFormat("#0.0");

	private Paint paint = new Paint();

	public HeavyVertical(Context context, int devicewidth, int devicehigh) {
		super(context);
		this.mContext = context;
		this.devicewidth = devicewidth;
		this.devicehigh = devicehigh;

		bmpHeavyVertical = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.heavyvertical);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The image is scaled to 7/8 of the screen height, hung by its top centre at
		// (devicewidth / 2, devicehigh / 16) and turned about that point.
		float scale = devicehigh * 7 / 8f / bmpHeavyVertical.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(devicewidth / 2 - bmpHeavyVertical.getWidth() * scale / 2,
				devicehigh / 16);
		matrix.postRotate((float) angle, devicewidth / 2, devicehigh / 16);

		paint.setAntiAlias(true);
		canvas.drawBitmap(bmpHeavyVertical, matrix, paint);

		paint.setTextSize(devicehigh * 5 / 48);
		paint.setColor(0xff60c306);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(myformat.format(angle) + "\u00b0", devicewidth * 460 / 480,
				devicehigh / 7, paint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SensorManager sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			// The reading is gravity in the screen's frame, x to the right and y up: (0, -g) when
			// held upright. Turning the line by atan2(-x, -y) points it along gravity: 0 when
			// upright, positive (as the cross ruler's atan(x / y)) when its lower end swings left.
			angle = Math.atan2(-values[SensorManager.DATA_X],
					-values[SensorManager.DATA_Y]) * 180 / Math.PI;
			invalidate();
		}
	}
}
