/*
 * A translucent Dialog that shows one splash content. onCreate picks a content view class by
 * content.layoutType, fills the window with it and calls its show(). The screen size and
 * orientation fields are shared with SplashWindowHandler, which re-lays out the window when the
 * orientation changes, after SplashWindowHelper.requestRefresh posts message 0.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

public class SplashWindow extends Dialog {

	// TAG
	final static String logTag = SplashWindow.class.getSimpleName();

	/**
	 * These fields are written by refreshScreenSize and the handler. screenOrientation starts at 0
	 * (Configuration.ORIENTATION_UNDEFINED), so on a portrait or landscape device the first
	 * refresh request always counts as a change.
	 */
	int screenWidth;
	int screenHeight;
	int screenOrientation;

	/**
	 * ad view layout params
	 */
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * content view
	 */
	BaseView contentView;

	/**
	 * content listener
	 */
	private ContentListener contentListener;

	/**
	 * ad info
	 */
	private Content content;

	/**
	 * handler
	 */
	final SplashWindowHandler handler = new SplashWindowHandler(this);

	/**
	 * Only the Content constructor sets content. Windows built by this constructor or the
	 * cancelable one keep a null content, so onCreate dismisses them.
	 */
	public SplashWindow(Context context, int theme) {
		super(context, theme);

		new SplashWindowHelper(this);
	}

	public SplashWindow(Context context, Content content) {

		// The translucent no-title theme lets whatever lies beneath show through any uncovered
		// areas.
		this(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.content = content;
	}

	public SplashWindow(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		new SplashWindowHelper(this);
	}

	void refreshScreenSize() {

		LogHelper.d(logTag, "refresh screen size ....");

		// The DroidHelper defaults remain only when the orientation is neither landscape nor
		// portrait. Both real orientations query the screen in the same way.
		screenWidth = DroidHelper.DEFAULT_SCREEN_WIDTH;
		screenHeight = DroidHelper.DEFAULT_SCREEN_HEIGHT;

		final int orientation = DroidHelper.getScreenOrientation(getContext());

		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:

			screenWidth = DroidHelper.getScreenWidth(getContext(), true);
			screenHeight = DroidHelper.getScreenHeight(getContext(), true);

			break;

		case Configuration.ORIENTATION_PORTRAIT:

			screenWidth = DroidHelper.getScreenWidth(getContext(), true);
			screenHeight = DroidHelper.getScreenHeight(getContext(), true);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs the first time the dialog is shown. Missing or unavailable content
		// dismisses the window before any view is built.
		if (content == null || !content.available()) {
			LogHelper.d(logTag, "ad content is null or not available .");

			dismiss();

			return;

		} else {
			// layoutType 0 gives BottomView, 1 CenterView, 2 FullScreenView and 3 FloatView. Any
			// other value leaves contentView null, so show() is not called on it.
			switch (content.layoutType) {
			case 0:

				// The listener is handed to the view at construction, so setContentListener must
				// be called before the first show() to reach the view.
				contentView = new BottomView(getContext(), content,
						contentListener);

				break;

			case 1:

				contentView = new CenterView(getContext(), content,
						contentListener);

				break;

			case 3:

				contentView = new FloatView(getContext(), content,contentListener);

				break;

			case 2:

				contentView = new FullScreenView(getContext(), content,contentListener);

				break;

			default:
				break;
			}

			// This updates only the width and height; screenOrientation stays as it was until the
			// handler records it.
			refreshScreenSize();

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);

			setContentView(contentView, layoutParams);

			if (contentView != null) {

				contentView.show();
			}
		}
	}

	@Override
	protected void onStart() {

		LogHelper.d(logTag, " onStart ..");

		super.onStart();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

		LogHelper.d(logTag, "onWindowAttributesChanged screenOrientation : "
				+ params.screenOrientation);

		super.onWindowAttributesChanged(params);
	}

	/**
	 * set content listener .
	 * 
	 * @param contentListener
	 */
	public synchronized void setContentListener(ContentListener contentListener) {
		// Calling this after onCreate has run changes only this field, not the listener already
		// given to contentView.
		this.contentListener = contentListener;
	}

	@Override
	public void show() {

		LogHelper.d(logTag, " show ..");

		super.show();
	}
}
