package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.view.gifview.GifView;

import java.io.InputStream;
import java.util.Timer;

/**
 * Base of the splash views. It fills the window with mMainLayout, into which show() puts the
 * content layout (the content view and the skip button) built from the loaded images. hide() plays
 * the out animation and hideSelf() then takes the content away and releases the images. While the
 * view shows, a timer lays it out again about once a second (BaseViewRefreshTask).
 */
public abstract class BaseView extends RelativeLayout {

	/**
	 * message 0 refreshes the view.
	 */
	final BaseViewHandler handler = new BaseViewHandler(this);

	ContentListener mContentListener;

	/**
	 * fills the view and holds mContentLayout.
	 */
	RelativeLayout mMainLayout;

	RelativeLayout mContentLayout;

	/**
	 * the images as decoded from their files.
	 */
	Bitmap mBaseContentBitmap;

	Bitmap mBaseSkipBtnBitmap;

	/**
	 * the images scaled for showing.
	 */
	Bitmap mContentBitmap;

	Bitmap mSkipBtnBitmap;

	InputStream mGifInputStream;

	View mContentView;

	ImageView mContentImageView;

	GifView mContentGifView;

	Button mSkipBtn;

	Animation mInAnimation;

	Animation mOutAnimation;

	/**
	 * the screen size in portrait terms, as DroidHelper gives it.
	 */
	int mScreenWidth;

	int mScreenHeight;

	private Timer mRefreshTimer;

	public BaseView(Context context) {

		super(context);

		initMainLayout();
	}

	public BaseView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initMainLayout();
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initMainLayout();
	}

	private void initMainLayout() {

		mMainLayout = new RelativeLayout(getContext());

		addView(mMainLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * loads the content and its animations; called from the subclass constructors.
	 */
	protected abstract void init();

	/**
	 * builds the content and shows it with the in animation.
	 */
	public abstract void show();

	/**
	 * plays the out animation, after which hideSelf() runs.
	 */
	public abstract void hide();

	/**
	 * Runs on message 0 of BaseViewHandler, sent by the refresh timer.
	 */
	static void refreshBaseView(BaseView baseView) {

		baseView.refreshLayout();
	}

	/**
	 * takes in the current screen size and lays the view out again.
	 */
	void refreshLayout() {

		refreshScreenSize();

		requestLayout();
	}

	void refreshScreenSize() {

		mScreenWidth = DroidHelper.getScreenWidth(getContext(), true);
		mScreenHeight = DroidHelper.getScreenHeight(getContext(), true);
	}

	/**
	 * the width and height of the screen as it is now turned.
	 */
	int[] getParentSize() {

		// landscape: swap the sides
		if (DroidHelper.getScreenOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {

			return new int[] { mScreenHeight, mScreenWidth };
		}

		return new int[] { mScreenWidth, mScreenHeight };
	}

	/**
	 * makes the view visible and starts the refresh timer.
	 */
	void visibleSelf() {

		setVisibility(View.VISIBLE);

		if (null == mRefreshTimer) {

			mRefreshTimer = new Timer(true);
			mRefreshTimer.schedule(new BaseViewRefreshTask(this), 1000, 1000);
		}
	}

	/**
	 * Stops the timer, takes the content away and releases the images; the view is then gone.
	 */
	protected void hideSelf() {

		if (null != mRefreshTimer) {

			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}

		if (null != mContentLayout) {

			mContentLayout.clearAnimation();
			mMainLayout.removeView(mContentLayout);
			mContentLayout = null;
		}

		setVisibility(View.GONE);

		release();
	}

	/**
	 * recycles the bitmaps and closes the GIF stream.
	 */
	public void release() {

		recycle(mBaseContentBitmap);
		recycle(mContentBitmap);
		recycle(mBaseSkipBtnBitmap);
		recycle(mSkipBtnBitmap);

		mBaseContentBitmap = null;
		mContentBitmap = null;
		mBaseSkipBtnBitmap = null;
		mSkipBtnBitmap = null;

		if (null != mGifInputStream) {

			try {

				mGifInputStream.close();

			} catch (Exception e) {

				e.printStackTrace();
			}

			mGifInputStream = null;
		}
	}

	private static void recycle(Bitmap bitmap) {

		if (ImageManager.isBitmapAvailable(bitmap)) {

			bitmap.recycle();
		}
	}

	/**
	 * Decodes the content and skip images of a still content and tells the listener whether each
	 * is ready.
	 */
	void loadImages(Content content) {

		mBaseContentBitmap = BitmapFactory.decodeFile(content.imagePath);
		mBaseSkipBtnBitmap = BitmapFactory.decodeFile(content.skipImagePath);

		if (null != mContentListener) {

			if (ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {

				mContentListener.skipImageReady(this, content);

			} else {

				mContentListener.skipImageNotReady(this, content);
			}

			if (ImageManager.isBitmapAvailable(mBaseContentBitmap)) {

				mContentListener.contentReady(this, content);

			} else {

				mContentListener.contentNotReady(this, content);
			}
		}
	}

	/**
	 * Builds mContentLayout: the content image and the skip button at its top right corner, both
	 * scaled by scale.
	 */
	void buildContentLayout(float scale,
			View.OnClickListener contentClickListener,
			View.OnClickListener skipClickListener) {

		mContentLayout = new RelativeLayout(getContext());

		mContentBitmap = Bitmap.createScaledBitmap(mBaseContentBitmap,
				Math.max(1, (int) (mBaseContentBitmap.getWidth() * scale)),
				Math.max(1, (int) (mBaseContentBitmap.getHeight() * scale)),
				true);

		mContentImageView = new ImageView(getContext());
		mContentImageView.setImageBitmap(mContentBitmap);
		mContentImageView.setOnClickListener(contentClickListener);

		mContentView = mContentImageView;
		mContentView.setId(1);

		mContentLayout.addView(mContentView, new RelativeLayout.LayoutParams(
				mContentBitmap.getWidth(), mContentBitmap.getHeight()));

		if (ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {

			mSkipBtnBitmap = Bitmap.createScaledBitmap(mBaseSkipBtnBitmap,
					Math.max(1, (int) (mBaseSkipBtnBitmap.getWidth() * scale)),
					Math.max(1, (int) (mBaseSkipBtnBitmap.getHeight() * scale)),
					true);

			mSkipBtn = new Button(getContext());
			mSkipBtn.setBackgroundDrawable(new BitmapDrawable(mSkipBtnBitmap));
			mSkipBtn.setOnClickListener(skipClickListener);

			RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
					mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());

			// on the content's corner; aligning to the parent would widen the wrapping layout
			skipBtnLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
			skipBtnLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);

			mContentLayout.addView(mSkipBtn, skipBtnLayoutParams);
		}
	}

	/**
	 * puts mContentLayout into mMainLayout, tells the listener and starts the in animation.
	 */
	void showContentLayout(RelativeLayout.LayoutParams layoutParams,
			Content content) {

		mMainLayout.addView(mContentLayout, layoutParams);

		if (null != mContentListener) {

			mContentListener.onShowContent(this, content);
		}

		if (null != mInAnimation) {

			mContentLayout.startAnimation(mInAnimation);
		}
	}
}
