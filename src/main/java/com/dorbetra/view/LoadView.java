package com.dorbetra.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetra.R;

/**
 * The plain loading screen shown while a tool's screen is built.
 */
public class LoadView extends LinearLayout {

	public LoadView(Context context) {
		super(context);
		setBackgroundColor(0xFF131313);
		setGravity(Gravity.CENTER);
		TextView tvInfo = new TextView(context);
		tvInfo.setText(R.string.loading);
		tvInfo.setTextColor(0xFFBEBEBE);
		tvInfo.setTextSize(18);
		addView(tvInfo);
	}
}
