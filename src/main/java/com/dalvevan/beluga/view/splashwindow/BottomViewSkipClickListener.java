/*
 * Passes a click on the bottom view's skip button to the content listener's clickSkipBtn with the
 * view and its content. It does nothing when no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class BottomViewSkipClickListener implements View.OnClickListener {

	private BottomView bottomView;
	
	BottomViewSkipClickListener(BottomView bottomView) {
		
		this.bottomView = bottomView;
	}

	@Override
	public final void onClick(View v) {
		
		if (null != bottomView.mContentListener) {
			
			bottomView.mContentListener
					.clickSkipBtn(bottomView, bottomView.content);
		}
	}

}
