/*
 * When the full-screen view's hide animation ends, posts message 1 to its handler instead of
 * calling hideSelf directly, so the view is hidden in a later handler pass rather than inside the
 * animation callback.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class FullScreenHideAnimationListener implements Animation.AnimationListener {

 private FullScreenView fullScreenView;
	FullScreenHideAnimationListener(FullScreenView fullScreenView){
		this.fullScreenView = fullScreenView;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// message 1 hides the view itself
		fullScreenView.handler.sendEmptyMessage(1);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
