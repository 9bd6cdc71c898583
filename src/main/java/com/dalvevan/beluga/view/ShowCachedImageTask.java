/*
 * Posted by startLoadImage when the cache file exists; on the view's queue it decodes that file
 * and shows the bitmap.
 */
package com.dalvevan.beluga.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;

final class ShowCachedImageTask implements Runnable {
    private CachedImageView view;

    ShowCachedImageTask(CachedImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        LogHelper.d("CachedImageView", "setImageBitmap ...");

        Bitmap bitmap = BitmapFactory.decodeFile(CacheFileHelper.getCacheFileAbsolutePath(view.imagePath));

        if (ImageManager.isBitmapAvailable(bitmap)) {
            view.setImageBitmap(bitmap);
        } else {
            // Cached file not decodable yet; retry shortly
            String imageUrl = view.imagePath;
            // This can repeat: while the file exists but stays undecodable, startLoadImage posts
            // this task again and it schedules another retry every 500 ms.
            view.postDelayed(new ReloadImageTask(view,imageUrl),500);
        }
    }
}
