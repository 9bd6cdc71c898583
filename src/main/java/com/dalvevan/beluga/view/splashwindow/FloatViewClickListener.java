/*
 * Passes a click on the float view's content to the content listener's clickContent with the view
 * and its content. It does nothing when no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class FloatViewClickListener implements View.OnClickListener {

	private FloatView floatView;

	FloatViewClickListener(FloatView floatView) {

		this.floatView = floatView;
	}

	@Override
	public final void onClick(View v) {

		if (null != floatView.mContentListener) {
			floatView.mContentListener.clickContent(floatView, floatView.content);
		}
	}

}
