package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;

/**
 * Float variant of BaseView: the image at its own size, made smaller only to fit the screen, with
 * the skip button at its top right corner, moving across the screen and bouncing off its edges.
 * FloatViewRefreshTask steps it through refreshFloatView until finished. Its handler takes 0 show,
 * 1 hide self, 4 hide, 5 a step.
 */
public class FloatView extends BaseView {

	final static String logTag = FloatView.class.getSimpleName();

	final FloatViewHandler handler = new FloatViewHandler(this);

	Content content;

	/**
	 * stops FloatViewRefreshTask.
	 */
	volatile boolean finished = true;

	/**
	 * pixels moved by each step, across and down.
	 */
	private int mStepX = 2;

	private int mStepY = 2;

	public FloatView(final Context context, final Content content,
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

			mInAnimation = ResourceUtil.getFloatInDefaultAnimation();
			mOutAnimation = ResourceUtil.getFloatOutDefaultAnimation();

		} else {

			mInAnimation = ResourceUtil.getAnimationById(getContext(),
					content.inAnimateId);
			mOutAnimation = ResourceUtil.getAnimationById(getContext(),
					content.outAnimateId);
		}

		if (null != mInAnimation) {

			mInAnimation
					.setAnimationListener(new FloatViewShowAnimationListener(
							this));
		}

		if (null != mOutAnimation) {

			mOutAnimation.setAnimationListener(new FloatViewAnimationListener(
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
				new FloatViewClickListener(this),
				new FloatViewSkipClickListener(this));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// moved by its margins from the top left corner
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		showContentLayout(layoutParams, content);

		if (finished) {

			finished = false;

			new Thread(new FloatViewRefreshTask(this)).start();
		}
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

	/**
	 * Moves the content one step, turning back at the screen's edges. A content larger than the
	 * screen stays at the edge on that side.
	 */
	static void refreshFloatView(FloatView floatView) {

		RelativeLayout contentLayout = floatView.mContentLayout;

		if (null == contentLayout) {

			return;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();

		int maxLeft = floatView.mMainLayout.getWidth() - contentLayout.getWidth();
		int maxTop = floatView.mMainLayout.getHeight()
				- contentLayout.getHeight();

		int left = layoutParams.leftMargin + floatView.mStepX;

		if (left < 0 || left > maxLeft) {

			floatView.mStepX = -floatView.mStepX;
			left = Math.max(0, Math.min(maxLeft, layoutParams.leftMargin
					+ floatView.mStepX));
		}

		int top = layoutParams.topMargin + floatView.mStepY;

		if (top < 0 || top > maxTop) {

			floatView.mStepY = -floatView.mStepY;
			top = Math.max(0, Math.min(maxTop, layoutParams.topMargin
					+ floatView.mStepY));
		}

		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;

		contentLayout.setLayoutParams(layoutParams);
	}

	@Override
	protected void hideSelf() {

		finished = true;

		super.hideSelf();

		if (null != mContentListener) {

			mContentListener.onHidedContent(this, content);
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		finished = true;

		super.onDetachedFromWindow();
	}

	@Override
	public void release() {

		super.release();

		if (null != mContentListener) {

			mContentListener.destoryContent(this, content);
		}
	}
}
