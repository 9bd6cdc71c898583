/*
 * Passes a click on the bottom view to the content listener's clickContent with the view and its
 * content. It does nothing while no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class BottomViewClickListener implements View.OnClickListener {

	private BottomView bottomView;

	BottomViewClickListener(BottomView bottomView) {

		this.bottomView = bottomView;
	}

	@Override
	public final void onClick(View v) {

		if (null != bottomView.mContentListener) {
			bottomView.mContentListener
					.clickContent(bottomView, bottomView.content);
		}
	}

}
