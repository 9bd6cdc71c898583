package com.dalvevan.beluga.view.splashwindow;

import android.text.TextUtils;

/**
 * What a splash view shows: the local image and skip-button files, the layout (0 bottom, 1 center,
 * 2 full screen, 3 float), the content type (2 is a GIF), how long it stays up in milliseconds (-1
 * keeps it up) and its animations.
 */
public class Content {

	public String imagePath;

	public String skipImagePath;

	public int layoutType;

	public int contentType;

	public long displayTime = -1;

	public boolean isUseDefaultAnim = true;

	public int inAnimateId;

	public int outAnimateId;

	public int contentWidth;

	/**
	 * available when there is an image to show and a layout that SplashWindow knows.
	 */
	public boolean available() {

		return !TextUtils.isEmpty(imagePath) && layoutType >= 0
				&& layoutType <= 3;
	}

	@Override
	public String toString() {

		return "Content [imagePath=" + imagePath + ", skipImagePath="
				+ skipImagePath + ", layoutType=" + layoutType
				+ ", contentType=" + contentType + ", displayTime="
				+ displayTime + "]";
	}
}
