/*
 * Holds a SplashWindow and asks its handler, through message 0, to re-check the screen orientation
 * and re-lay out the window if it changed.
 */
package com.dalvevan.beluga.view.splashwindow;

class SplashWindowHelper {

	final SplashWindow splashWindow;

	SplashWindowHelper(final SplashWindow window) {

		splashWindow = window;
	}

	public void requestRefresh() {

		// screen orientation changed
		splashWindow.handler
				.sendEmptyMessage(0);
	}

}
