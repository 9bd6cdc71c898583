/*
 * Shows a screen size as a row of digit images: the five ImageViews are created on the first
 * attach with sizes taken from widthFactor, so setFactor must run before the view is attached.
 * Each attach, and each setDecimalNum call, passes digit values to updateDecimal, which shows the
 * leading image only when the tens digit is non-zero.
 */
package com.dorbetra.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbetra.R;

/**
 * Display Monitor Digital Ruler its size
 *
 */
public class NumView extends LinearLayout {
	private double widthFactor, heightFactor;
	/**
	 * Static, so every NumView shares it; the constructor and setDecimalNum both overwrite it.
	 */
	public static double mScreenSize = 3.2;
	private ImageView mDecimalDot, mDecimal1, mDecimal2;
	private ImageView mNum0, mNum1;

	private Context mContext;

	/**
	 * decide whether to initialize or not (only done once)
	 */
	boolean bInitOK = false;

	/**
	 * to initialize the NumView
	 */
	public NumView(Context context, double sSZ) {
		super(context);
		mContext = context;
		mScreenSize = sSZ;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (bInitOK == false) {
			setGravity(Gravity.CENTER);
			setBackgroundResource(R.drawable.numback);
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					(int) (20 * widthFactor), (int) (20 * widthFactor));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					(int) (40 * widthFactor), (int) (30 * widthFactor));
			mNum0 = new ImageView(mContext);
			addView(mNum0, llp);

			mNum1 = new ImageView(mContext);
			addView(mNum1, llp);

			bInitOK = true;

			mDecimalDot = new ImageView(mContext);
			addView(mDecimalDot, llp1);
			mDecimal1 = new ImageView(mContext);
			addView(mDecimal1, llp);
			mDecimal2 = new ImageView(mContext);
			addView(mDecimal2, llp);
		}
		// The cast applies before the division, so 12.5 gives 1, 2, 5 and 0 (1250 % 10).
		updateDecimal((int) mScreenSize / 10, (int) mScreenSize % 10,
				(int) (mScreenSize * 10 % 10), (int) (mScreenSize * 100 % 10));
	}

	public void setFactor(double devicewidth, double devicehigh) {
		// Scales against an 854 by 480 reference, so a width of 1708 gives 2.0 and digit cells of
		// 80 by 60.
		widthFactor = devicewidth / 854;
		heightFactor = devicehigh / 480;
	}

	private void updateDecimal(int number0, int integarNum, int decimal1Num,
			int decimal2Num) {

		// mNum0 is created on the first attach, so this needs the view to have been attached
		// already.
		if (number0 != 0) {
			mNum0.setVisibility(View.VISIBLE);
		} else {
			mNum0.setVisibility(View.GONE);
		}
	}

	public void setDecimalNum(int number0, int integarNum, int decimal1Num,
			int decimal2Num, double sSZ) {
		mScreenSize = sSZ;
		updateDecimal(number0, integarNum, decimal1Num, decimal2Num);
	}

}
