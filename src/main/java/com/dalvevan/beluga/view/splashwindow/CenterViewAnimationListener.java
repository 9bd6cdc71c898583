/*
 * An animation listener for the center view. When the animation ends, it posts message 1, which
 * CenterViewHandler maps to hideSelf(). Start and repeat events are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class CenterViewAnimationListener implements Animation.AnimationListener {

	private CenterView centerView;
	
	CenterViewAnimationListener(CenterView centerView) {
		
		this.centerView = centerView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		// hide self
		centerView.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
