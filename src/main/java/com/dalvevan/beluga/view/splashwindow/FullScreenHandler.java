/*
 * Turns message codes posted by the full-screen view's animation listeners into calls on the view,
 * so timed and post-animation steps run on this handler's looper; unknown codes are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class FullScreenHandler extends Handler{
private FullScreenView fullScreenView;
	
	FullScreenHandler(FullScreenView fullScreenView){
		this.fullScreenView = fullScreenView;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		case 0: // show the view
			fullScreenView.visibleSelf();
			break;
		case 2: // display time is over
			fullScreenView.hide();
			break;
		case 1: // hide animation finished
			fullScreenView.hideSelf();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
