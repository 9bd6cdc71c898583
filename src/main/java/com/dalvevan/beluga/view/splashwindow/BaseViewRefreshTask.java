/*
 * A TimerTask that, each time the timer runs it, posts message 0 so the base view is refreshed on
 * its handler's thread.
 */
package com.dalvevan.beluga.view.splashwindow;

import java.util.TimerTask;

final class BaseViewRefreshTask extends TimerTask {

	private BaseView baseView;
	
	BaseViewRefreshTask(BaseView baseView) {
		
		super();
		
		this.baseView = baseView;
	}

	@Override
	public final void run() {
		
		// refresh
		baseView.handler.sendEmptyMessage(0);
	}

}
