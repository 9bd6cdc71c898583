/*
 * Runs the float view's messages on this handler's looper thread. Code 0 calls visibleSelf, 1
 * calls hideSelf, 4 calls hide and 5 calls FloatView.refreshFloatView. Other codes are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class FloatViewHandler extends Handler {

	private FloatView floatView;

	FloatViewHandler(FloatView floatView) {

		super();

		this.floatView = floatView;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:

			floatView.visibleSelf();

			break;

		case 1:

			floatView.hideSelf();

			break;

		case 4:

			floatView.hide();

			break;

		case 5:

			FloatView.refreshFloatView(floatView);

			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
