/*
 * Draws a ruler along the screen diagonal, from a point 10 pixels along it from the top-left
 * corner to the bottom-right corner. Centimetre ticks run on its upper-right side and inch ticks
 * on its lower-left side, spaced from World.ScreenSize. onTouchEvent stores the touch point and
 * invalidates. onDraw projects that point onto the diagonal, draws the measured part in green,
 * prints its length in inches and centimetres, and draws a line perpendicular to the diagonal
 * through the projected point. The constructor records lastUpdateTime and schedules the inherited
 * mtimer.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import com.dorbetra.R;
import com.dorbetra.World;

import java.util.Date;

/**
 * it is the main diagonal ruler painter object
 *
 */
public class RulerDiagonalView extends MainView {
	private int devicewidth, devicehigh;
	public ImageButton ibRight, ibLeft;
	public float fCurrentY = 100;
	public float fCurrentX = 10;
	private Context mContext;

	public RulerDiagonalView(Context context, int d_width, int d_high) {
		super(context);
		mContext = context;
		devicewidth = d_width;
		devicehigh = d_high;
		setBackgroundColor(0xFF131313);
		ibLeft = new ImageButton(mContext);

		lastUpdateTime = new Date(System.currentTimeMillis());
		mHandler.postDelayed(mtimer, intervalScreenSaver);
	}

	private void DrawRulerDiagonal(Canvas canvas) {
		super.onDraw(canvas);

		RectF rect = new RectF(0, 0, 0, 0);

		double d = World.ScreenSize * 0.8;// 80%

		// These are the sine and cosine of the diagonal's angle: for 854 by 480 the diagonal is
		// about 979.7 pixels, giving fHighScale about 0.490 and fWidthScale about 0.872.
		double fHighScale = (double) devicehigh
				/ Math.sqrt(devicehigh * devicehigh + devicewidth * devicewidth);
		double fWidthScale = (double) devicewidth
				/ Math.sqrt(devicehigh * devicehigh + devicewidth * devicewidth);

		double mHigh = World.ScreenSize * fHighScale;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF565656);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// draw diagonal line
		canvas.drawLine((float) (10 * fWidthScale),
				(float) (10 * fHighScale), devicewidth, devicehigh, paint);

		for (int i = 0; i < 30; ++i) {
			// Mark i lies i steps along the diagonal from its start; with devicehigh 480 and mHigh
			// 1.96 a centimetre step is 480 / (2.54 * 1.96), about 96.4 pixels, and an inch step
			// is about 244.9.
			double high = (10 * fHighScale + devicehigh * i * fHighScale
					/ (2.54 * mHigh));
			double width = (10 * fWidthScale + devicehigh * i * fWidthScale
					/ (2.54 * mHigh));
			double high_inch = (10 * fHighScale + devicehigh * i * fHighScale
					/ mHigh);
			double width_inch = (10 * fWidthScale + devicehigh * i
					* fWidthScale / mHigh);

			paint.setColor(0xFF565656);
			// draw base line scale
			canvas.drawLine((float) width, (float) high, (float) (width + 45
					* fHighScale), (float) (high - 45 * fWidthScale), paint);
			canvas.drawLine((float) width_inch, (float) high_inch,
					(float) (width_inch - 45 * fHighScale),
					(float) (high_inch + 45 * fWidthScale), paint);

			paint.setColor(0xFFBEBEBE);
			// draw the cm label
			rect.bottom = (int) (high - 45 * fWidthScale) + 10;
			// On screens shorter than 480 pixels the centimetre label sits closer to its tick by 7
			// * fHighScale.
			if (devicehigh >= 480) {
				rect.top = rect.bottom - 15;
				rect.left = (int) (width + 55 * fHighScale);
			} else {
				rect.top = rect.bottom - 15;
				rect.left = (int) (width + 48 * fHighScale);
			}
			rect.right = rect.left + 50;
			String strsize = String.format("%1$d " + mContext.getString(R.string.res_sCM), i);
			paint.setTextSize(devicewidth * 11 / 240);
			canvas.drawText(strsize, rect.left, rect.top, paint);

			// draw the inch label
			rect.top = (int) (55 * fWidthScale + high_inch);
			rect.bottom = rect.top + 20;
			rect.right = (int) (width_inch - devicewidth / 20 * fHighScale);
			rect.left = rect.right - devicewidth / 6;
			strsize = String.format(
					"%1$d" + mContext.getString(R.string.res_sInch), i);

			if (devicehigh >= 480) {
				canvas.drawText(strsize, rect.left, rect.top + devicehigh / 40,
						paint);
			} else {
				canvas.drawText(strsize, rect.left - devicewidth / 20, rect.top
						+ devicehigh / 80, paint);
			}
			// draw small line scale
			paint.setColor(0xFF565656);
			// There are nine minor marks per step, at tenths: the fifth is 35 long and the others
			// are 25.
			for (int j = 1; j <= 9; ++j) {
				double h = (high + devicehigh * j * fHighScale
						/ (2.54 * mHigh * 10));
				double w = (width + devicehigh * j * fWidthScale
						/ (2.54 * mHigh * 10));

				double h_i = (high_inch + devicehigh * j * fHighScale
						/ (mHigh * 10));
				double w_i = (width_inch + devicehigh * j * fWidthScale
						/ (mHigh * 10));

				if (j == 5) {
					canvas.drawLine((float) w, (float) h,
							(float) (w + 35 * fHighScale), (float)
							(h - 35 * fWidthScale), paint);
				} else {
					canvas.drawLine((float) w, (float) h,
							(float) (w + 25 * fHighScale), (float)
							(h - 25 * fWidthScale), paint);
				}

				if (j == 5) {
					canvas.drawLine((float) (w_i - 35 * fHighScale), (float)
							(h_i + 35 * fWidthScale), (float) w_i, (float) h_i,
							paint);
				} else {
					canvas.drawLine((float) (w_i - 25 * fHighScale), (float)
							(h_i + 25 * fWidthScale), (float) w_i, (float) h_i,
							paint);
				}
			}
		}

		// draw measure line
		paint.setColor(0xFF5FC207);
		paint.setStrokeWidth(4);

		double x1 = fCurrentX;
		double y1 = fCurrentY;
		double x2 = (10 * fWidthScale);
		double y2 = (10 * fHighScale);
		double x3 = devicewidth;
		double y3 = devicehigh;

		double x0, y0; // foot point

		// calculate the foot of a perpendicular
		if (x2 != x3 && y2 != y3) {
			double kk = (y3 - y2) / (x3 - x2);
			x0 = (y1 - y2 + kk * x2 + x1 / kk) / (kk + 1.0 / kk);
			y0 = y1 - (x0 - x1) / kk;
		} else if (y2 == y3) {
			y0 = y2;
			x0 = x1;
		} else {
			y0 = y1;
			x0 = x2;
		}

		paint.setStrokeWidth(2);
		canvas.drawLine((float) (10 * fWidthScale),
				(float) (10 * fHighScale), (float) x0, (float) y0, paint);

		// display result
		paint.setColor(0xFF5FC207);
		// Reads only the vertical offset of the foot from the start, times World.ScreenSize /
		// devicehigh; with ScreenSize 4, devicehigh 480 and an offset of 240 pixels this gives
		// 2.00 inch and 5.08 cm.
		double iLinePosition = (y0 - 10 * fHighScale) * (World.ScreenSize)
				/ devicehigh;
		double dLinePosition = iLinePosition * 2.54;
		String strInchResult = String.format("%.2f ", iLinePosition);
		strInchResult += mContext.getString(R.string.res_sInch);
		String strResult = String.format("%.2f ", dLinePosition);
		strResult += mContext.getString(R.string.res_sCM);

		paint.setTextSize(devicewidth * 9 / 240);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Both readouts are right-aligned at 23/24 of the width, with centimetres on the upper
		// line and inches below.
		canvas.drawText(strInchResult, (devicewidth * 23 / 24), (devicewidth
				* 6 / 80 + devicehigh / 40), paint);
		canvas.drawText(strResult, (devicewidth * 23 / 24), (devicewidth * 2
				/ 80 + devicehigh / 40), paint);

		paint.setStrokeWidth(1);

		// Both ends keep slope -devicewidth / devicehigh, the negative reciprocal of the
		// diagonal's slope, so this line crosses the full width at right angles to the ruler
		// through the foot.
		x1 = 0;
		y1 = y0 + (devicewidth * x0 / devicehigh);
		x2 = (devicewidth);
		y2 = (y0) + (-devicewidth * (devicewidth - x0) / devicehigh);
		canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawRulerDiagonal(canvas);
	}

	/**
	 * handle when user touched the screen
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action, cancel included, moves the point; only a press also calls
		// onUserWakeUpEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onUserWakeUpEvent();
		}
		fCurrentY = event.getY();
		fCurrentX = event.getX();
		this.invalidate();
		return true;
	}

	/**
	 * fade out and hide the buttons
	 */
	@Override
	public void setViewInvalidate() {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(3 * 1000);
		ibRight.startAnimation(aa);
		ibRight.setVisibility(INVISIBLE);
		ibLeft.startAnimation(aa);
		ibLeft.setVisibility(INVISIBLE);
	}

	/**
	 * show the buttons again
	 */
	@Override
	public void setViewValidate() {
		ibRight.setVisibility(VISIBLE);
		ibLeft.setVisibility(VISIBLE);
	}
}
