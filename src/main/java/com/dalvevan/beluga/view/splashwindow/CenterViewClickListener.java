/*
 * Passes a click on the center view's content to the content listener's clickContent with the view
 * and its content. It does nothing while no listener is set.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

final class CenterViewClickListener implements View.OnClickListener {

	private CenterView centerView;
	
	CenterViewClickListener(CenterView centerView) {
		
		this.centerView = centerView;
	}

	@Override
	public final void onClick(View v) {
		
		if (null != centerView.mContentListener) {
			
			centerView.mContentListener
					.clickContent(centerView, centerView.content);
		}
	}
}
