/*
 * Forwards a click on the full-screen content to the view's content listener together with the
 * view and its current content, ignoring the click when no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class FullScreenContentClickListener implements View.OnClickListener {
private FullScreenView fullScreenView;
	FullScreenContentClickListener(FullScreenView fullScreenView){
		this.fullScreenView = fullScreenView;
	}
	@Override
	public final void onClick(View v) {
		if (fullScreenView.mContentListener != null){
			fullScreenView.mContentListener.clickContent(fullScreenView, fullScreenView.content);
		}
	}

}
