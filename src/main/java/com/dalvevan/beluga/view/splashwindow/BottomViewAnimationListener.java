/*
 * An animation listener for the bottom view. When the animation ends, it posts message 1, which
 * BottomViewHandler maps to hideSelf(). Start and repeat events are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class BottomViewAnimationListener implements Animation.AnimationListener {

	private BottomView bottomView;
	
	BottomViewAnimationListener(BottomView bottomView) {
		
		this.bottomView = bottomView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		// hide self
		bottomView.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
