package com.dorbetra.callback;

/**
 * Work to run once a step is done, such as the licence agreement or the calibration screen.
 */
public interface CallBack {
	void excute();
}
