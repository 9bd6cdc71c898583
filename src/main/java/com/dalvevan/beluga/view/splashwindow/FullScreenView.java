/*
 * A full-screen splash view built on BaseView's shared fields. Constructors store the content and
 * listener and then call init(), which checks the content, reads the screen size, decodes the raw
 * images (initBaseImage) and prepares the in and out animations. show() then scales the images
 * (initImage), builds a RelativeLayout holding a clickable GifView or ImageView plus an optional
 * skip button, centers it in the inherited main layout and starts the in animation. hide()
 * notifies the listener and either runs the out animation or posts message 1. At each stage, image
 * readiness is reported through the listener's ready and not-ready callbacks.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.view.gifview.GifView;

public class FullScreenView extends BaseView {

	final private static String logTag = FullScreenView.class.getSimpleName();

	/**
	 * handler.
	 */
	final FullScreenHandler handler = new FullScreenHandler(this);

	/**
	 * content.
	 */
	Content content = new Content();

	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public FullScreenView(final Context context, final AttributeSet attrs) {

		// Field initializers run after super(...) returns, so init() checks the default new
		// Content() here, not anything read from the attributes.
		super(context, attrs);

		init();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public FullScreenView(final Context context, final AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);

		init();
	}

	/**
	 * 
	 * @param context
	 */
	public FullScreenView(final Context context, final Content content) {

		super(context);

		// This replaces the default Content set by the field initializer before init() checks it.
		// A null content makes init() post message 1 and load nothing.
		this.content = content;

		init();
	}

	/**
	 * 
	 * @param context
	 */
	public FullScreenView(final Context context, final Content content,
			final ContentListener contentListener) {

		super(context);

		this.content = content;
		// The listener must be set before init(), because initBaseImage already reports readiness
		// and calls destoryContent through it.
		this.mContentListener = contentListener;

		init();
	}

	/**
	 * get content.
	 * 
	 * @return
	 */
	public synchronized Content getContent() {

		return content;
	}

	/**
	 * hide self.
	 */
	@Override
	public void hide() {

		// If show() never built a content layout, for example because it returned early, hide()
		// does nothing and does not even notify the listener.
		if (null != mContentLayout) {

			if (null != mContentListener) {

				mContentListener.onHideContent(this, content);
			}

			// With an out animation, the hide is left to the end of that animation, whose
			// FullScreenHideAnimationListener was attached in initAnim. Without one, message 1 is
			// queued at once.
			if (null != mOutAnimation) {

				mContentLayout.startAnimation(mOutAnimation);

			} else {

				// hide self
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * hide self realy.
	 */
	@Override
	protected void hideSelf() {

		LogHelper.d(logTag, "hideSelf ... ");

		// onHidedContent is reported only after the base class has done its hiding, whereas
		// onHideContent comes earlier, in hide().
		super.hideSelf();

		if (null != mContentListener) {

			mContentListener.onHidedContent(this, content);
		}
	}

	@Override
	protected void init() {

		LogHelper.d(logTag, "init start ...");

		// If content is missing or not available, message 1 is queued, and no images or animations
		// are prepared.
		if (null == content || !content.available()) {

			// hide self
			handler.sendEmptyMessage(1);

		} else {

			// This runs before the screen size is logged and before initImage reads mScreenWidth
			// and mScreenHeight.
			refreshScreenSize();

			LogHelper.d(logTag, "screen w : " + mScreenWidth + " , h : "
					+ mScreenHeight);

			LogHelper.d(logTag, " getWidth() : " + getWidth()
					+ " , getHeight() : " + getHeight());

			initBaseImage();
			initAnim();

			LogHelper.d(logTag, "init finish ...");
		}
	}

	/**
	 * load the original content and skip button images.
	 */
	private void initBaseImage() {

		if (null == content) {

			LogHelper.e(logTag, "initImage mContent is null.");

			handler.sendEmptyMessage(1);

			return;
		}

		LogHelper.d(logTag, "initBaseImage start ...");

		// A null or empty imagePath skips both decoding and every readiness callback, so the
		// listener hears nothing about this content.
		if (!TextUtils.isEmpty(content.imagePath)) {

			try {

				// This frees anything from an earlier load first. It also calls destoryContent on
				// the listener, as release() below shows.
				release();

				// 2 : gif content
				if (content.contentType == 2) {

					mGifInputStream = ImageManager.fetchGifImage(
							content.imagePath, true);

				} else {

					mBaseContentBitmap = BitmapFactory
							.decodeFile(content.imagePath);
				}

				// The skip image is decoded for both content types. BitmapFactory.decodeFile
				// returns null when a file cannot be decoded, and the availability checks below
				// then treat that as not ready.
				mBaseSkipBtnBitmap = BitmapFactory
						.decodeFile(content.skipImagePath);

			} catch (Exception e) {

				// An exception keeps whatever was loaded before it. For example, a failure in the
				// gif fetch means the skip bitmap is never decoded, which is reported below as
				// skipImageNotReady.
				e.printStackTrace();
			}

			if (null != mContentListener) {

				if (ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {

					LogHelper.d(logTag, "skipImage Ready ..");

					mContentListener.skipImageReady(this, content);

				} else {

					LogHelper.d(logTag, "skipImage Not Ready ..");

					mContentListener.skipImageNotReady(this, content);
				}

				// Content counts as ready when either a usable bitmap or a gif stream exists.
				if (!ImageManager.isBitmapAvailable(mBaseContentBitmap)
						&& null == mGifInputStream) {

					LogHelper.d(logTag, "content Not Ready ..");

					mContentListener.contentNotReady(this, content);

				} else {

					LogHelper.d(logTag, "content Ready ..");

					mContentListener.contentReady(this, content);
				}
			}

		} else {

			LogHelper.d(logTag, "image url is null or empty..");
		}

		LogHelper.d(logTag, "initBaseImage finish ...");
	}

	/**
	 * scale the loaded images to the screen.
	 */
	private void initImage() {

		// Availability is checked again because setContent may have swapped the content since
		// init().
		if (null == content || !content.available()) {

			LogHelper.e(logTag, "initImage mContent is null.");

			handler.sendEmptyMessage(1);

			return;
		}

		LogHelper.d(logTag, "initImage start ...");

		// For gifs, only the skip button is scaled, to a fixed 40 by 40 pixels. The gif stream is
		// fetched again only if initBaseImage did not get one.
		if (content.contentType == 2) {

			if (null == mGifInputStream) {

				mGifInputStream = ImageManager.fetchGifImage(
						content.imagePath, true);
			}

			if (ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {

				mSkipBtnBitmap = Bitmap.createScaledBitmap(
						mBaseSkipBtnBitmap, 40, 40, true);
			}

		} else {

			// Still content needs the decoded base bitmap. Without it, message 1 is queued and no
			// readiness is reported from here.
			if (!ImageManager.isBitmapAvailable(mBaseContentBitmap)) {

				LogHelper.d(logTag, "mBaseContentBitmap is null or empty..");

				handler.sendEmptyMessage(1);

				return;
			}

			try {

				// In landscape the stored width and height are swapped before they are compared
				// with the bitmap.
				int screenOrientation = DroidHelper
						.getScreenOrientation(getContext());

				int parentWidth = mScreenWidth;
				int parentHeight = mScreenHeight;

				// landscape: swap the sides
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {

					parentWidth = mScreenHeight;
					parentHeight = mScreenWidth;
				}

				int contentWidth = mBaseContentBitmap.getWidth();
				int contentHeight = mBaseContentBitmap.getHeight();

				LogHelper.d(logTag, " parentWidth : " + parentWidth
						+ " , parentHeight : " + parentHeight);

				LogHelper.d(logTag, "contentWidth : " + contentWidth
						+ " , contentHeight : " + contentHeight);

				// Worked example: a 1080 by 1920 image on a 720 by 1280 portrait screen gives
				// scale 1.5 and heightScale 1.5. A 540 by 1280 image gives 0.75 and 1.0.
				float scale = (float) contentWidth / parentWidth;
				float heightScale = (float) contentHeight / parentHeight;

				// use the larger ratio
				if (!(heightScale < scale)) {

					scale = heightScale;
				}

				LogHelper.d(logTag, "scale : " + scale);

				// The content bitmap is stretched to exactly mScreenWidth by mScreenHeight,
				// without the landscape swap, so scale only sizes the skip button.
				mContentBitmap = Bitmap.createScaledBitmap(
						mBaseContentBitmap, mScreenWidth, mScreenHeight, true);

				// Dividing by scale shrinks the skip button by the same factor that the content
				// image exceeds the screen: with scale 1.5, a 60 by 60 skip image becomes 40 by
				// 40. A null skip bitmap throws here, and the catch below then applies.
				mSkipBtnBitmap = Bitmap.createScaledBitmap(
						mBaseSkipBtnBitmap,
						(int) (mBaseSkipBtnBitmap.getWidth() / scale),
						(int) (mBaseSkipBtnBitmap.getHeight() / scale), true);

			} catch (Exception e) {

				e.printStackTrace();

				// On any failure, both images are used unscaled.
				mContentBitmap = mBaseContentBitmap;
				mSkipBtnBitmap = mBaseSkipBtnBitmap;
			}
		}

		// Readiness is reported again, now for the scaled bitmaps, so a listener may hear ready or
		// not ready twice for one content.
		if (null != mContentListener) {

			if (ImageManager.isBitmapAvailable(mSkipBtnBitmap)) {

				LogHelper.d(logTag, "skipImage Ready ..");

				mContentListener.skipImageReady(this, content);

			} else {

				LogHelper.d(logTag, "skipImage Not Ready ..");

				mContentListener.skipImageNotReady(this, content);
			}

			if (!ImageManager.isBitmapAvailable(mContentBitmap)
					&& null == mGifInputStream) {

				LogHelper.d(logTag, "content Not Ready ..");

				mContentListener.contentNotReady(this, content);

			} else {

				LogHelper.d(logTag, "content Ready ..");

				mContentListener.contentReady(this, content);
			}
		}

		LogHelper.d(logTag, "initImage finish ...");
	}

	/**
	 * set up show and hide animations.
	 */
	private void initAnim() {

		if (null == content) {

			LogHelper.e(logTag, "initAnim mContent is null . ");

			return;
		}

		LogHelper.d(logTag, "initAnim start . ");

		// isUseDefaultAnim selects ResourceUtil's full-screen defaults; otherwise inAnimateId and
		// outAnimateId are looked up. Either animation may come back null, in which case show()
		// skips the in animation and hide() posts message 1 directly.
		if (content.isUseDefaultAnim) {

			mInAnimation = ResourceUtil.getFullScreenInDefaultAnimation();
			mOutAnimation = ResourceUtil.getFullScreenOutDefaultAnimation();

		} else {

			mInAnimation = ResourceUtil.getAnimationById(getContext(),
					content.inAnimateId);
			mOutAnimation = ResourceUtil.getAnimationById(getContext(),
					content.outAnimateId);
		}

		// The show listener set here is the only hook that runs when the in animation ends.
		if (null != mInAnimation) {

			mInAnimation
					.setAnimationListener(new FullScreenShowAnimationListener(
							this));
		}

		if (null != mOutAnimation) {

			mOutAnimation
					.setAnimationListener(new FullScreenHideAnimationListener(
							this));
		}

		LogHelper.d(logTag, "initAnim finish . ");
	}

	/**
	 * release resource.
	 */
	@Override
	public void release() {

		LogHelper.d(logTag, "release ...");

		super.release();

		// destoryContent is reported on every release, including the one initBaseImage runs before
		// each load.
		if (null != mContentListener) {

			mContentListener.destoryContent(this, content);
		}
	}

	/**
	 * set content.
	 * 
	 * @param content
	 */
	public synchronized void setContent(final Content content) {

		// Only the reference changes here. init() is not rerun, so images and animations from the
		// earlier content stay, though show() and initImage read the new content.
		this.content = content;
	}

	/**
	 * show self.
	 */
	@Override
	public void show() {

		// show() relies on the base images and animations that init() prepared, so it must run
		// after construction has finished.
		if (null != content && content.available()) {

			// send show message
			handler.sendEmptyMessage(0);

			initImage();

			if (ImageManager.isBitmapAvailable(mContentBitmap)) {

				LogHelper.d(logTag,
						"content image width : " + mContentBitmap.getWidth()
								+ " , height : " + mContentBitmap.getHeight());
			}

			if (ImageManager.isBitmapAvailable(mSkipBtnBitmap)) {

				LogHelper.d(logTag, "*skip image width : "
						+ mSkipBtnBitmap.getWidth() + " , height : "
						+ mSkipBtnBitmap.getHeight());
			}

			if (content.contentType == 2) {

				if (null == mGifInputStream) {

					LogHelper.d(logTag, "mGifInputStream is null");
					handler.sendEmptyMessage(1);

					return;
				}

			} else {

				if (!ImageManager.isBitmapAvailable(mContentBitmap)) {

					LogHelper.d(logTag, "mContentBitmap is not available");
					handler.sendEmptyMessage(1);

					return;
				}
			}

			// Each successful call builds a new content layout and adds it to mMainLayout.
			mContentLayout = new RelativeLayout(getContext());

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// A gif keeps WRAP_CONTENT. A still image is set as the ImageView's background with
			// FILL_PARENT, so it stretches over the whole content layout.
			if (content.contentType == 2) {

				mContentGifView = new GifView(getContext());
				mContentGifView.setGifImage(mGifInputStream);

				mContentView = mContentGifView;

			} else {

				mContentImageView = new ImageView(getContext());

				BitmapDrawable contentDrawable = new BitmapDrawable(
						mContentBitmap);

				mContentImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mContentImageView.setBackgroundDrawable(contentDrawable);

				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);

				mContentView = mContentImageView;
			}

			mContentView.setOnClickListener(new FullScreenContentClickListener(
					this));

			mContentLayout.addView(mContentView, layoutParams);
			mContentLayout.requestLayout();

			if (ImageManager.isBitmapAvailable(mSkipBtnBitmap)) {

				mSkipBtn = new Button(getContext());

				BitmapDrawable skipBtnDrawable = new BitmapDrawable(
						mSkipBtnBitmap);

				mSkipBtn.setBackgroundDrawable(skipBtnDrawable);
				mSkipBtn.setOnClickListener(new FullScreenSkipClickListener(
						this));

				LogHelper.d(logTag, " show() mContentView width : "
						+ mContentView.getWidth());

				RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
						mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());

				// The skip button's left margin places it at the content's right edge. For
				// example, a 720-pixel content bitmap and a 40-pixel button give 680. For gifs,
				// content.contentWidth is used, for example 300 - 40 = 260, and no right-align
				// rule is added.
				int left = 0;

				if (content.contentType == 2) {

					left = content.contentWidth - mSkipBtnBitmap.getWidth();

				} else {

					left = mContentBitmap.getWidth()
							- mSkipBtnBitmap.getWidth();

					skipBtnLayoutParams
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				skipBtnLayoutParams.setMargins(left, 0, 0, 0);

				mContentLayout.addView(mSkipBtn, skipBtnLayoutParams);
			}

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The content layout itself is centered in the inherited main layout.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			mMainLayout.addView(mContentLayout, layoutParams);

			// onShowContent fires before the in animation starts. onShowedContent follows from the
			// show listener when the animation ends.
			if (mContentListener != null) {

				mContentListener.onShowContent(this, content);
			}

			if (mInAnimation != null) {

				mContentLayout.startAnimation(mInAnimation);
			}

		} else {

			LogHelper.e(logTag, "show() mContent is null . ");

			handler.sendEmptyMessage(1);
		}
	}
}
