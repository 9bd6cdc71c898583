/*
 * A loop meant for its own thread: until floatView.finished becomes true, it sleeps about 20 ms
 * and then posts message 5. That refreshes the float view about fifty times a second, and a log
 * line follows the last pass.
 */
package com.dalvevan.beluga.view.splashwindow;

import com.dalvevan.beluga.util.LogHelper;

final class FloatViewRefreshTask implements Runnable {

	private FloatView floatView;
	
	FloatViewRefreshTask(FloatView floatView) {
		
		this.floatView = floatView;
	}

	@Override
	public final void run() {

		while (!floatView.finished) {
			
			try {
				
				// An interrupt or other exception here is printed, and the loop goes on to post
				// the refresh anyway.
				Thread.sleep(20);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			// accelerated refresh
			floatView.handler.sendEmptyMessage(5);
		}
		
		LogHelper.d(FloatView.logTag, "finish refresh float ads..");
	}

}
