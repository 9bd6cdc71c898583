/*
 * Runs the center view's messages on this handler's looper thread. Code 0 calls visibleSelf, 1
 * calls hideSelf and 4 calls hide. Any other code, including 2 and 3, is ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class CenterViewHandler extends Handler {

	private CenterView centerView;
	
	CenterViewHandler(CenterView centerView) {
		
		super();
		
		this.centerView = centerView;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			
			centerView.visibleSelf();
			
			break;

		case 1:
			
			centerView.hideSelf();
			
			break;

		case 4:
			
			centerView.hide();
			
			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
