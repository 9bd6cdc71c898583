/*
 * Re-runs startLoadImage with the URL captured when the retry was scheduled, after a failed decode
 * posted it with a 500 ms delay.
 */
package com.dalvevan.beluga.view;

import com.dalvevan.beluga.util.LogHelper;

final class ReloadImageTask implements Runnable {
    private final String imageUrl;
    private CachedImageView view;

    ReloadImageTask(CachedImageView view, String imageUrl) {
        this.view = view;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void run() {
        LogHelper.d("CachedImageView", " reload image after : " + 500);
        view.startLoadImage(imageUrl);
    }
}
