package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

/**
 * Forwards skip-button clicks to the content listener, if one is set.
 */
final class CenterViewClickListener2 implements View.OnClickListener {
	private CenterView centerView;
	CenterViewClickListener2(CenterView centerView){
		this.centerView = centerView;
	}
	@Override
	public final void onClick(View v) {
		if (centerView.mContentListener != null){
			centerView.mContentListener.clickSkipBtn(centerView, centerView.content);
		}
	}

}
