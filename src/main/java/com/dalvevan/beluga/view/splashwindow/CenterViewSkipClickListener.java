/*
 * Forwards a skip-button click to the center view's content listener, passing the view and its
 * current content; with no listener set the click does nothing.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class CenterViewSkipClickListener implements View.OnClickListener {
	private CenterView centerView;
	CenterViewSkipClickListener(CenterView centerView){
		this.centerView = centerView;
	}
	@Override
	public final void onClick(View v) {
		if (centerView.mContentListener != null){
			centerView.mContentListener.clickSkipBtn(centerView, centerView.content);
		}
	}

}
