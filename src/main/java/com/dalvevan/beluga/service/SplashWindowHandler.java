/*
 * Shows the splash window when message 0 arrives, on the thread that created the task. It checks,
 * in order, that the context is an Activity, that the task holds a splash ad, that the ad image is
 * cached and that the ad's content is available. Each failed check except the image check reports
 * a failure for type 1. A new SplashWindow is created, given the task's content listener and shown
 * only when none exists yet.
 */
package com.dalvevan.beluga.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.SplashWindowAdInfo;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

final class SplashWindowHandler extends Handler {

    private ShowSplashWindowTask task;
    
    SplashWindowHandler(ShowSplashWindowTask task) {
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                LogHelper.i(ShowSplashWindowTask.TAG, "show splash window");
                // The window is created from the task's context, so a non-Activity context fails
                // here before any other check.
                if(!(task.context instanceof Activity)) {
                    String failed = "show " + Model.AdType.getTag(1) + " failed ,context is not an activity.";
                    LogHelper.i(ShowSplashWindowTask.TAG, failed);
                    AdManager.dispatchShowAdsFailedMessage(1, failed);
                } else {
                    if (task.adInfo == null
                            || !(task.adInfo instanceof SplashWindowAdInfo)) {
                        String failed = "show " + Model.AdType.getTag(1) + " failed ,adinfo is not an SplashWindowAdInfo.";
                        LogHelper.i(ShowSplashWindowTask.TAG, failed);
                        AdManager.dispatchShowAdsFailedMessage(1, failed);
                    } else {
                        
                        SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) task.adInfo;
                        // The image is checked again because this message can also follow a
                        // download. A still-missing image is only logged, and no failure is
                        // dispatched.
                        if(!CacheFileHelper.isCacheFileExist(splashAdInfo.getImageUrl())) {
                            LogHelper.i(ShowSplashWindowTask.TAG, "ad image no ready .");
                        } else {
                            Content content =  splashAdInfo.asContent();

                            if (content != null) {
                                LogHelper.i(ShowSplashWindowTask.TAG, "content : " + content.toString());
                            }

                            // A null content and unavailable content both end in the same failure
                            // message below.
                            if (content != null && content.available()) {
                                try {
                                    // A repeated message 0 while a window is still held does
                                    // nothing, so at most one window exists per task.
                                    if (task.splashWindow == null) {
                                        task.splashWindow = new SplashWindow(task.context, content);
                                        task.splashWindow.setContentListener(task.contentListener);
                                        task.splashWindow.show();
                                    }
                                } catch (Exception e) {
                                    String failed = Model.AdType.getTag(1) + " show failed .";
                                    LogHelper.i(ShowSplashWindowTask.TAG, failed);
                                    AdManager.dispatchShowAdsFailedMessage(1, failed);
                                    e.printStackTrace();
                                }
                            }else {
                                String failed = Model.AdType.getTag(1) + " is null .";
                                LogHelper.i(ShowSplashWindowTask.TAG, failed);
                                AdManager.dispatchShowAdsFailedMessage(1, failed);
                            }
                        }
                    }
                }
                break;
        }
        super.handleMessage(msg);
    }
    
}
