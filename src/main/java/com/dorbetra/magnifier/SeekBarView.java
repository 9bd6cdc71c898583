package com.dorbetra.magnifier;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * The magnifier's seek bar, width by height, whose track, progress and thumb images are given
 * by resource id.
 */
public class SeekBarView extends SeekBar {
	private int width, height;
	private Drawable progress, secondaryProgress;

	public SeekBarView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	public void setProgressDrawable(int resId) {
		progress = new ClipDrawable(getResources().getDrawable(resId), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		setLayers();
	}

	public void setSecondaryProgressDrawable(int resId) {
		secondaryProgress = new ClipDrawable(getResources().getDrawable(resId), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		setLayers();
	}

	public void setThumb(int resId) {
		setThumb(getResources().getDrawable(resId));
	}

	// The progress layer is drawn over the secondary one, each clipped to its own level.
	private void setLayers() {
		LayerDrawable layer;
		if (progress == null || secondaryProgress == null) {
			layer = new LayerDrawable(new Drawable[] { progress != null ? progress : secondaryProgress });
			layer.setId(0, progress != null ? android.R.id.progress : android.R.id.secondaryProgress);
		} else {
			layer = new LayerDrawable(new Drawable[] { secondaryProgress, progress });
			layer.setId(0, android.R.id.secondaryProgress);
			layer.setId(1, android.R.id.progress);
		}
		setProgressDrawable(layer);
	}
}
