package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;

/**
 * Bottom variant of BaseView: the image stretched to the screen's width at its foot, with the skip
 * button at the image's top right corner. Its handler takes 0 show, 1 hide self, 2 hide.
 */
public class BottomView extends BaseView {

	final static String logTag = BottomView.class.getSimpleName();

	final BottomViewHandler handler = new BottomViewHandler(this);

	Content content;

	public BottomView(final Context context, final Content content,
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

			mInAnimation = ResourceUtil.getBottomInDefaultAnimation();
			mOutAnimation = ResourceUtil.getBottomOutDefaultAnimation();

		} else {

			mInAnimation = ResourceUtil.getAnimationById(getContext(),
					content.inAnimateId);
			mOutAnimation = ResourceUtil.getAnimationById(getContext(),
					content.outAnimateId);
		}

		if (null != mInAnimation) {

			mInAnimation
					.setAnimationListener(new BottomViewShowAnimationListener(
							this));
		}

		if (null != mOutAnimation) {

			mOutAnimation.setAnimationListener(new BottomViewAnimationListener(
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

		buildContentLayout(
				(float) getParentSize()[0] / mBaseContentBitmap.getWidth(),
				new BottomViewClickListener(this),
				new BottomViewSkipClickListener(this));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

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
