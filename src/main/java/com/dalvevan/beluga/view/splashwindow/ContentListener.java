package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

/**
 * Told by a splash view of each step of its content: images ready or not, shown, hidden, clicked
 * and released. layoutView is the BaseView that holds the content.
 */
public interface ContentListener {

	void clickContent(View layoutView, Content content);

	void clickSkipBtn(View layoutView, Content content);

	void contentNotReady(View layoutView, Content content);

	void contentReady(View layoutView, Content content);

	void destoryContent(View layoutView, Content content);

	void onHideContent(View layoutView, Content content);

	void onHidedContent(View layoutView, Content content);

	void onShowContent(View layoutView, Content content);

	void onShowedContent(View layoutView, Content content);

	void skipImageNotReady(View layoutView, Content content);

	void skipImageReady(View layoutView, Content content);
}
