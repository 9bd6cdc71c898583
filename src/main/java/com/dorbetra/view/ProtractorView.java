/*
 * Draws a half protractor whose centre sits on the left edge at y = diameter_l + devicehigh / 20.
 * It has a tick every 2 degrees, a label every 20, and a green line from the centre toward the
 * last touch point, with its angle as text. onTouchEvent stores the touch in fCurrentX and
 * fCurrentY and invalidates, and onDraw reads them back through DrawProtractor. The constructor
 * records lastUpdateTime and schedules the inherited mtimer. setViewInvalidate and setViewValidate
 * override MainView to fade the two buttons out and show them again.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import java.util.Date;

/**
 * it is the main protractor painter object
 *
 */
public class ProtractorView extends MainView {
	private int devicewidth, devicehigh;
	public ImageButton ibRight, ibLeft;
	/**
	 * Starting at (100, 100) means the first draw already has a measuring line.
	 */
	public float fCurrentX = 100, fCurrentY = 100;
	public float fDrawLineX = 0, fDrawLineY = 0;
	/**
	 * When false, the fixed 160, 120 and 135 pixel diameters are kept instead of ones scaled to
	 * the screen.
	 */
	public boolean g_bFullScreen = true;
	private Context mContext;

	public ProtractorView(Context context, int d_width, int d_high) {
		super(context);
		mContext = context;
		devicewidth = d_width;
		devicehigh = d_high;
		setBackgroundColor(0xFF131313);
		ibRight = new ImageButton(mContext);
		ibLeft = new ImageButton(mContext);

		lastUpdateTime = new Date(System.currentTimeMillis());
		mHandler.postDelayed(mtimer, intervalScreenSaver);
	}

	private void DrawProtractor(Canvas canvas) {
		super.onDraw(canvas);
		float diameter_l = 160; // the diameter of lagest angle of protractor
		float diameter_s = 120; // the diameter of smallest angle of protractor
		float diameter_m = 135; // the diameter of middle angle of protractor

		if (g_bFullScreen == true) {
			// Integer arithmetic: for 854 by 480 this gives diameter_l = 216, diameter_s = 216 -
			// 71 = 145 and diameter_m = 216 - 44 = 172.
			diameter_l = devicehigh * 9 / 20;
			diameter_s = diameter_l - (devicewidth * 40 / 480);
			diameter_m = diameter_l - (devicewidth * 25 / 480);
		}
		RectF rect = new RectF(0, 0, 0, 0);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF565656);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		Paint mpaint = new Paint();
		mpaint.setAntiAlias(true);
		mpaint.setColor(0xFFBEBEBE);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(1);

		// The square box is centred on the left edge, so only the right half of the circle is on
		// screen.
		RectF re = new RectF(-diameter_l, devicehigh / 20, diameter_l,
				2 * diameter_l + devicehigh / 20);

		canvas.drawOval(re, paint);
		// The baseline is drawn in two pieces, leaving a gap from just past diameter_s to just
		// past the circle.
		canvas.drawLine(0, diameter_l + devicehigh / 20, diameter_s
				+ devicehigh / 120, diameter_l + devicehigh / 20, paint);
		canvas.drawLine(diameter_l + devicehigh / 110, diameter_l + devicehigh
				/ 20, devicewidth, diameter_l + devicehigh / 20, paint);

		float fStartX, fStartY;
		/* 画刻度 */
		for (int j = 0; j < 90; ++j) {
			// Each j is 2 degrees: j = 0 points straight up (90 degrees) and j = 89 is 88 degrees
			// below the baseline, while the label j * 2 counts from the top.
			double temp = Math.PI * (45 - j) / 90;
			double x = Math.cos(temp);
			double y = Math.sin(temp);

			if (j % 5 == 0 && j % 10 != 0) {
				fStartX = (float) (diameter_m * x);
				fStartY = (float) (diameter_m - diameter_m * y + diameter_l - diameter_m);
			}

			// Every tenth tick (each 20 degrees) starts at the smaller diameter_s, so it is longer
			// and, past j = 0, labelled; the rest start at diameter_m.
			if (j % 10 == 0) {
				String s_Angle = String.format("%1$d", j * 2);
				fStartX = (float) (diameter_s * x);
				fStartY = (float) (diameter_s - diameter_s * y + diameter_l - diameter_s);
				rect.left = (float) (diameter_l * x);

				if (j < 45)
					rect.top = (float) (-diameter_l * y + diameter_l - 12);
				else
					rect.top = (float) (-diameter_l * y + diameter_l);

				rect.right = rect.left + (devicewidth * 50 / 480);
				rect.bottom = rect.top + (devicewidth * 50 / 480);

				/* 画刻度上的数字 */

				if (j % 180 != 0) {
					mpaint.setTextSize(devicewidth * 22 / 480);
					if (j == 10)
						canvas.drawText(s_Angle, rect.left, rect.top
								+ devicewidth / 14, mpaint);
					else if (j == 20)
						canvas.drawText(s_Angle, rect.left, rect.top
								+ devicewidth / 13, mpaint);
					else if (j == 30)
						canvas.drawText(s_Angle,
								rect.left + devicewidth / 30, rect.top
										+ devicewidth / 10, mpaint);
					else if (j == 40)
						canvas.drawText(s_Angle,
								rect.left + devicewidth / 30, rect.top
										+ devicewidth / 9, mpaint);
					else if (j == 50)
						canvas.drawText(s_Angle,
								rect.left + devicewidth / 30, rect.top
										+ devicewidth / 8, mpaint);
					else if (j == 60)
						canvas.drawText(s_Angle,
								rect.left + devicewidth / 30, rect.top
										+ devicewidth / 7, mpaint);
					else if (j == 70)
						canvas.drawText(s_Angle,
								rect.left + devicewidth / 40, rect.top
										+ devicewidth / 7, mpaint);
					else if (j == 80)
						canvas.drawText(s_Angle,
								rect.left - devicewidth / 25, rect.top
										+ devicewidth / 6, mpaint);
					else if (j == 90)
						canvas.drawText(s_Angle, rect.left, rect.top
								+ devicewidth / 5, mpaint);
				}
			} else {
				fStartX = (float) (diameter_m * x);
				fStartY = (float) (diameter_m - diameter_m * y + diameter_l - diameter_m);
			}
			paint.setColor(0xFF565656);
			if (j % 180 != 0) {
				canvas.drawLine(fStartX, fStartY + devicehigh / 20,
						(float) (diameter_l * x), (float) (devicehigh / 20)
								+ (float) (-diameter_l * y + diameter_l), paint);
			}
		}

		paint.setColor(0xFF5FC207);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(devicewidth * 17 / 480);

		/* 画测量用的刻度 */
		double PI = Math.PI;

		// The touch point is taken relative to the centre, with y made positive above the
		// baseline.
		double y = diameter_l + devicehigh / 20 - fCurrentY;
		double x = fCurrentX;

		// Uses the angle of the touch relative to the centre as drawn, (0, diameter_l + devicehigh
		// / 20). A touch at x = 0 gives y / x = ±infinity and ±90 degrees, not an exception. A
		// touch 100 right of and 100 above the centre gives 45, shown as 45.00.
		double user_angle = (180 * Math.atan((y / x))) / PI;

		// Since sin(90 - a) = cos(a), the end point lies on the outer circle at angle a, so the
		// line is diameter_l long whatever the distance of the touch.
		fDrawLineX = (float) ((diameter_l) * Math.sin((90 - user_angle) / 180
				* PI));
		fDrawLineY = diameter_l
				- (float) ((diameter_l) * Math
						.cos((90 - user_angle) / 180 * PI));
		canvas.drawLine(0, diameter_l + devicehigh / 20, fDrawLineX,
				fDrawLineY + devicehigh / 20, paint);

		/* 画 用户角度 */
		String s_user_angle = String.format("(%.2f\")", (90 - user_angle));
		rect.left = devicewidth / 48;
		rect.right = devicewidth * 90 / 480;
		// Puts the text just below the baseline when the touch is above it, and just above the
		// baseline otherwise.
		if (y > 0) {
			rect.top = devicehigh / 30 + diameter_l;
			rect.bottom = 30 + diameter_l;
		} else {
			rect.top = diameter_l - devicehigh / 60;
			rect.bottom = diameter_l;
		}

		rect.bottom = 30 + diameter_l;

		canvas.drawText(s_user_angle, rect.left, rect.top + devicehigh / 20,
				paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawProtractor(canvas);
	}

	/**
	 * handle when screen being touched
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		try {
			switch (event.getAction()) {
			// Every handled action stores the point and redraws; only a press also calls
			// onUserWakeUpEvent.
			case MotionEvent.ACTION_DOWN:
				fCurrentX = x;
				fCurrentY = y;
				onUserWakeUpEvent();
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				fCurrentX = x;
				fCurrentY = y;
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				fCurrentX = x;
				fCurrentY = y;
				invalidate();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true for every event, ACTION_DOWN included, keeps the later move and up events
		// coming to this view.
		return true;
	}

	/**
	 * fade out and hide the buttons
	 */
	@Override
	public void setViewInvalidate() {
		// One animation object is started on both buttons; setting INVISIBLE keeps them hidden
		// once the 3 second fade ends.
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
