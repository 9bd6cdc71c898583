/*
 * Builds one centred vertical column: an icon square, then eight text lines added in order by
 * addLine, each with its own size and colour. Every size and top padding is the given width times
 * a base figure over 480, in integer arithmetic.
 */
package com.dorbetra.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetra.R;

/**
 * The about screen: the icon, the title and the application, version, company, telephone, mail
 * and web site lines, centred. Text sizes are scaled from a 480-pixel-wide layout.
 */
public class AboutView extends LinearLayout {
	private Context mContext;
	private int devicewidth;

	public AboutView(Context context, boolean fullScreen, int width, int high) {
		super(context);
		mContext = context;
		devicewidth = width;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		ImageView ivIcon = new ImageView(context);
		ivIcon.setImageResource(R.drawable.icon);
		// The icon is width*96/480 on each side: 96 px on a 480 px width, 144 on 720.
		addView(ivIcon, new LinearLayout.LayoutParams(width * 96 / 480,
				width * 96 / 480));

		// Only the title line is green and at the larger size 30; the other lines are grey.
		addLine(R.string.res_sAboutDialogTitle, 30, 0xFF5FC207);
		addLine(R.string.res_sAboutDiaogApplicationName, 24, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogVersionName, 20, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogCompanyName, 20, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogTelphone, 20, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogMail, 20, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogWebSite, 20, 0xFFBEBEBE);
		addLine(R.string.res_sAboutDiaogWebSiteName, 20, 0xFFBEBEBE);
	}

	private void addLine(int resId, int size, int color) {
		TextView tv = new TextView(mContext);
		tv.setText(resId);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(color);
		// The size is in pixels, so size 20 on a 720 px width gives 30 px; integer division rounds
		// down, so 20 on 500 px gives 10000/480 = 20.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				devicewidth * size / 480);
		tv.setPadding(0, devicewidth * 8 / 480, 0, 0);
		addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
}
