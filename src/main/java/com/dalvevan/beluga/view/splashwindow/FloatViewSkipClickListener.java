/*
 * Passes a click on the float view's skip button to the content listener's clickSkipBtn with the
 * view and its content. It does nothing while no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class FloatViewSkipClickListener implements View.OnClickListener {

	private FloatView floatView;

	FloatViewSkipClickListener(FloatView floatView) {

		this.floatView = floatView;
	}

	@Override
	public final void onClick(View v) {

		if (null != floatView.mContentListener) {

			floatView.mContentListener.clickSkipBtn(floatView, floatView.content);
		}
	}
}
