/*
 * Resumes the splash flow once the ad image download ends. On completion, it posts message 0 to
 * the task's handler so SplashWindowHandler can try to show the window. The begin and progress
 * callbacks do nothing.
 */
package com.dalvevan.beluga.service;

import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;

final class SplashDownloadListener implements DownloadManager.DownloadListener {

    private ShowSplashWindowTask task;
    
    SplashDownloadListener(ShowSplashWindowTask task) {
        this.task = task;
    }

    @Override
    public final void onDownloadBegin() {
        
    }

    @Override
    public final void onDownloadComplete() {
        // show splash window .
        LogHelper.i(ShowSplashWindowTask.TAG, "download image complete ...");
        task.handler.sendEmptyMessage(0);
    }

    @Override
    public final void onDownloadTaskChange(DownloadManager.DownloadTask task) {
        
    }
    
    
}
