/*
 * Shows an image from a local cache file keyed by its URL, downloading the file first when it is
 * absent. startLoadImage stores the URL in imagePath, which the package's posted tasks and
 * download listener read back later. A cached file is decoded on the view's message queue, and a
 * missing one is handed to DownloadManager. Each bitmap set here notifies the optional listener
 * first.
 */
package com.dalvevan.beluga.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ImageView;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager.DownloadListener;

import java.io.File;

public class CachedImageView extends ImageView {

	public interface LoadImageListener {
		void OnFinished(CachedImageView view);
	}

	/**
	 * Read by the helper tasks only when they run, so a later startLoadImage call replaces the URL
	 * they decode.
	 */
	String imagePath;
	private LoadImageListener listener;
	private DownloadListener downloadListener = new ViewDownloadListener(this);

	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new ViewScrollListener(this);
	}

	public LoadImageListener getListener() {
		return listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (listener != null)
			listener.OnFinished(this);
		super.setImageBitmap(bm);
	}

	public void setLoadImageListener(LoadImageListener listener) {
		this.listener = listener;
	}

	public void startLoadImage(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl))
			return;
		// Stored even when the view has no parent yet and loading stops below.
		this.imagePath = imageUrl;
		ViewParent parent = getParent();

		// Only load once the view is attached to a parent
		if (parent == null) {
			return;
		}
		if (CacheFileHelper.isCacheFileExist(imagePath)) {
			post(new ShowCachedImageTask(this));
		} else {
			File cacheFile = CacheFileHelper.getCacheFile(imagePath);
			DownloadManager dm = DownloadManager.getInstance(getContext());
			dm.appendDownloadLink(imagePath, false, cacheFile, false,
					downloadListener);
			dm.startDownloadService();
		}

	}


}
