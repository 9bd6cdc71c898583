/*
 * When the float view's show animation ends, this listener reports onShowedContent to the content
 * listener if one is set. Unless displayTime is -1, it then queues message 4, which
 * FloatViewHandler maps to hide(), after displayTime milliseconds.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class FloatViewShowAnimationListener implements Animation.AnimationListener {

	private FloatView floatView;

	FloatViewShowAnimationListener(FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		if (null != floatView.mContentListener) {

			floatView.mContentListener.onShowedContent(floatView,floatView.content);
		}
		// For example, a displayTime of 5000 hides the view five seconds after the show animation
		// finishes. A value of -1 leaves it shown until something else hides it.
		if (null != floatView.content && floatView.content.displayTime != -1) {

			// hide after the display time
			floatView.handler.sendEmptyMessageDelayed(4,
					floatView.content.displayTime);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
