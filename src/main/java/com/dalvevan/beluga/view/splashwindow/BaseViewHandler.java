/*
 * Runs the base view's refresh on the thread whose looper this handler was created on. Message 0
 * calls BaseView.refreshBaseView with the stored view, and any other code is ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class BaseViewHandler extends Handler {

	private BaseView baseView;

	BaseViewHandler(final BaseView baseView) {

		super();

		this.baseView = baseView;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:

			BaseView.refreshBaseView(baseView);

			break;

		default:
			break;

		}

		super.handleMessage(msg);
	}

}
