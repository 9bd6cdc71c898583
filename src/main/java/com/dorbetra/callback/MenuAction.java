package com.dorbetra.callback;

/**
 * Receives the index of the menu button that was released.
 */
public interface MenuAction {
	void onClickMenu(int nAction);
}
