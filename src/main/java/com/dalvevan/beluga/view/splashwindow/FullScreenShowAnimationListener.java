/*
 * When the full-screen view's show animation ends, reports the shown content to the content
 * listener, if any, and then arms the timed hide through the view's handler.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class FullScreenShowAnimationListener implements Animation.AnimationListener {
	private FullScreenView fullScreenView;
	FullScreenShowAnimationListener(FullScreenView fullScreenView){
		this.fullScreenView = fullScreenView;
	}
	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (fullScreenView.mContentListener != null){
			fullScreenView.mContentListener.onShowedContent(fullScreenView, fullScreenView.content);
		}
		// message 2 hides the view once the display time is over
		if (fullScreenView.content != null && fullScreenView.content.displayTime != -1){
			// Nothing is scheduled for null content or a displayTime of -1, which leaves the view
			// up until it is skipped; a displayTime of 5000 fires handler case 2 five seconds
			// after the animation.
			fullScreenView.handler.sendEmptyMessageDelayed(2, fullScreenView.content.displayTime);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
