package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;

/**
 * Center variant of BaseView: the image at its own size, made smaller only to fit the screen, in
 * the middle of the screen with the skip button at its top right corner. Its handler takes 0 show,
 * 1 hide self, 4 hide.
 */
public class CenterView extends BaseView {

	final static String logTag = CenterView.class.getSimpleName();

	final CenterViewHandler handler = new CenterViewHandler(this);

	Content content;

	public CenterView(final Context context, final Content content,
			final ContentListener contentListener) {

		super(context);

		this.content = content;
		this.mContentListener = contentListener;

		init();
	}

	@Override
	protected void init() {

		if (null == content || !content.available()) {

			LogHelper.e(logTag, "init content is not available.");

			// hide self
			handler.sendEmptyMessage(1);

			return;
		}

		refreshScreenSize();

		loadImages(content);

		if (content.isUseDefaultAnim) {

			mInAnimation = ResourceUtil.getCenterInDefaultAnimation();
			mOutAnimation = ResourceUtil.getCenterOutDefaultAnimation();

		} else {

			mInAnimation = ResourceUtil.getAnimationById(getContext(),
					content.inAnimateId);
			mOutAnimation = ResourceUtil.getAnimationById(getContext(),
					content.outAnimateId);
		}

		if (null != mInAnimation) {

			mInAnimation
					.setAnimationListener(new CenterViewShowAnimationListener(
							this));
		}

		if (null != mOutAnimation) {

			mOutAnimation.setAnimationListener(new CenterViewAnimationListener(
					this));
		}
	}

	@Override
	public void show() {

		if (null == content || !content.available()
				|| !ImageManager.isBitmapAvailable(mBaseContentBitmap)) {

			LogHelper.e(logTag, "show() content image is not available.");

			handler.sendEmptyMessage(1);

			return;
		}

		// show
		handler.sendEmptyMessage(0);

		int[] parentSize = getParentSize();

		// never larger than its own size, nor than the screen
		buildContentLayout(Math.min(1f, Math.min((float) parentSize[0]
				/ mBaseContentBitmap.getWidth(), (float) parentSize[1]
				/ mBaseContentBitmap.getHeight())),
				new CenterViewClickListener(this),
				new CenterViewSkipClickListener(this));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		showContentLayout(layoutParams, content);
	}

	@Override
	public void hide() {

		if (null != mContentLayout) {

			if (null != mContentListener) {

				mContentListener.onHideContent(this, content);
			}

			if (null != mOutAnimation) {

				mContentLayout.startAnimation(mOutAnimation);

			} else {

				// hide self
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void hideSelf() {

		super.hideSelf();

		if (null != mContentListener) {

			mContentListener.onHidedContent(this, content);
		}
	}

	@Override
	public void release() {

		super.release();

		if (null != mContentListener) {

			mContentListener.destoryContent(this, content);
		}
	}
}
