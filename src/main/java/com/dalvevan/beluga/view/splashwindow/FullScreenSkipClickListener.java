/*
 * Passes a skip-button click on the full-screen view to its content listener with the view and
 * current content; nothing happens when no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class FullScreenSkipClickListener implements View.OnClickListener {
	private FullScreenView fullScreenView;
	FullScreenSkipClickListener(FullScreenView fullScreenView){
		this.fullScreenView = fullScreenView;
	}
	@Override
	public final void onClick(View v) {
		if (fullScreenView.mContentListener != null){
			fullScreenView.mContentListener.clickSkipBtn(fullScreenView, fullScreenView.content);
		}
	}

}
