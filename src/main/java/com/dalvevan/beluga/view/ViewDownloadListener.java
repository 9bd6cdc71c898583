/*
 * Receives DownloadManager callbacks for the view's queued URL; only completion acts. It decodes
 * the cache file for the view's imagePath and shows it, or schedules a ReloadImageTask in 500 ms
 * when decoding gives no usable bitmap.
 */
package com.dalvevan.beluga.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager.DownloadTask;

final class ViewDownloadListener implements DownloadListener {
    private CachedImageView view;

    ViewDownloadListener(CachedImageView view) {
        this.view = view;
    }

    @Override
    public final void onDownloadBegin() {

    }

    @Override
    public final void onDownloadComplete() {
        LogHelper.d("CachedImageView", "setImageBitmap ...");
        // Uses the view's current imagePath, so after a newer startLoadImage call this decodes the
        // newer URL's cache file, not the one just downloaded.
        Bitmap bitmap = BitmapFactory.decodeFile(CacheFileHelper.getCacheFileAbsolutePath(view.imagePath));
        if (ImageManager.isBitmapAvailable(bitmap)) {
            view.setImageBitmap(bitmap);
        } else {
            // Cached file not decodable yet; retry shortly
            String imageUrl = view.imagePath;
            view.postDelayed(new ReloadImageTask(view,imageUrl),500);
        }
    }

    @Override
    public final void onDownloadTaskChange(DownloadTask task) {

    }
}
