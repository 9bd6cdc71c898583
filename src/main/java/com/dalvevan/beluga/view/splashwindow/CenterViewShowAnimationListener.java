/*
 * Reacts to the end of the center view's show animation by reporting the shown content to its
 * listener, if one is set, and then arming the timed hide.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class CenterViewShowAnimationListener implements Animation.AnimationListener {
	private CenterView centerView;
	CenterViewShowAnimationListener(CenterView centerView){
		this.centerView = centerView;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (centerView.mContentListener != null){
			centerView.mContentListener.onShowedContent(centerView, centerView.content);
		}
		
		// message 4 hides the view once the display time is over
		if (centerView.content != null && centerView.content.displayTime != -1){
			// A displayTime of -1 posts nothing, so no timed hide happens; a displayTime of 3000
			// posts the message three seconds later.
			centerView.handler.sendEmptyMessageDelayed(4, centerView.content.displayTime);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}

}
