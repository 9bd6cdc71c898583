/*
 * An animation listener for the float view. When the animation ends, it posts message 1, which
 * FloatViewHandler maps to hideSelf(). Start and repeat events are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class FloatViewAnimationListener implements Animation.AnimationListener {

	private FloatView floatView;

	FloatViewAnimationListener(FloatView floatView) {

		this.floatView = floatView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// hide self
		floatView.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
