/*
 * Runs the bottom view's messages on this handler's looper thread. Code 0 calls visibleSelf, 1
 * calls hideSelf and 2 calls hide. The listeners here send these codes, and any other code is
 * ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class BottomViewHandler extends Handler {

	private BottomView bottomView;
	
	BottomViewHandler(BottomView bottomView) {
		
		super();
		
		this.bottomView = bottomView;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			
			bottomView.visibleSelf();
			
			break;

		case 1:
			
			bottomView.hideSelf();
			
			break;

		case 2:
			
			bottomView.hide();
			
			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
