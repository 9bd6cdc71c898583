package com.dorbetra.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.Date;

/**
 * Base of the measuring screens. Once the screen has had no touch for intervalScreenSaver ms,
 * mtimer calls setViewInvalidate() to fade the buttons out; onUserWakeUpEvent() notes the time of
 * the touch in lastUpdateTime, shows them again and starts the wait anew. A subclass sets
 * lastUpdateTime and posts mtimer when it is built.
 */
public abstract class MainView extends View {
	protected Handler mHandler = new Handler();
	protected Date lastUpdateTime = new Date(System.currentTimeMillis());
	protected int intervalScreenSaver = 5000;

	/**
	 * Each touch posts it anew, so it runs only after a full interval without one.
	 */
	protected Runnable mtimer = new Runnable() {
		public void run() {
			setViewInvalidate();
		}
	};

	public MainView(Context context) {
		super(context);
	}

	public void onUserWakeUpEvent() {
		lastUpdateTime = new Date(System.currentTimeMillis());
		setViewValidate();
		mHandler.removeCallbacks(mtimer);
		mHandler.postDelayed(mtimer, intervalScreenSaver);
	}

	public abstract void setViewInvalidate();

	public abstract void setViewValidate();
}
