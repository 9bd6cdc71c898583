/*
 * When the bottom view's show animation ends, this listener reports onShowedContent to the content
 * listener if one is set. It may then queue a timed hide through the view's handler.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.view.animation.Animation;

final class BottomViewShowAnimationListener implements Animation.AnimationListener {

	private BottomView bottomView;
	
	BottomViewShowAnimationListener(BottomView bottomView) {
		
		this.bottomView = bottomView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		if (null != bottomView.mContentListener) {
			
			bottomView.mContentListener.onShowedContent(bottomView,bottomView.content);
		}
		
		// A displayTime of -1 skips the timed hide. Any other value queues message 2 (hide in
		// BottomViewHandler) after that many milliseconds; for example, 3000 hides the view three
		// seconds later.
		if (null != bottomView.content && bottomView.content.displayTime != -1) {

			// hide after the display time
			bottomView.handler.sendEmptyMessageDelayed(2, bottomView.content.displayTime);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
