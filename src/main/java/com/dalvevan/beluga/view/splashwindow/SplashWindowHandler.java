/*
 * Re-lays out a SplashWindow on its handler's looper thread. Message 0 compares the current screen
 * orientation with the one stored on the window and, only if they differ, refreshes the screen
 * size and stores the new orientation. It then resets the window and content view to fill the
 * screen; other codes are ignored.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

final class SplashWindowHandler extends Handler {

	private SplashWindow window;

	SplashWindowHandler(final SplashWindow window) {

		super();

		this.window = window;
	}

	@Override
	public final void handleMessage(final Message msg) {

		switch (msg.what) {

		// refresh layout when the screen orientation changed
		case 0:

			int screenOrientation = DroidHelper.getScreenOrientation(window
					.getContext());

			// For example, with the stored value still 0 and the device reporting portrait (1),
			// this branch runs. A repeat request while still in portrait then does nothing.
			if (screenOrientation != window.screenOrientation) {

				window.refreshScreenSize();

				LogHelper.d(SplashWindow.logTag, "refreshLayout::..START");

				LogHelper.d(SplashWindow.logTag, "mScreenWidth : "
						+ window.screenWidth + " , mScreenHeight : "
						+ window.screenHeight);

				window.screenOrientation = screenOrientation;

				if (null != window.contentView && null != window.layoutParams) {

					LogHelper.d(SplashWindow.logTag,
							"before refresh adview width : "
									+ window.layoutParams.width
									+ " , height : " + window.layoutParams.height);

					int w, h;

					// Both sides are always FILL_PARENT whatever the orientation. Resizing the
					// window and calling refreshLayout on the content view is what adapts the
					// content to the new screen.
					w = ViewGroup.LayoutParams.FILL_PARENT;
					h = ViewGroup.LayoutParams.FILL_PARENT;

					window.layoutParams.height = h;
					window.layoutParams.width = w;
					
					window.getWindow().setLayout(w, h);
					window.contentView.refreshLayout();

					LogHelper.d(SplashWindow.logTag,
							"after refresh adview width : "
									+ window.layoutParams.width + " , height : "
									+ window.layoutParams.height);
				}
			}

			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
