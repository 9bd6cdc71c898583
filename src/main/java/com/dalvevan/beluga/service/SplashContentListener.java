/*
 * Reacts to the splash window's callbacks for one ShowSplashWindowTask. A click on the content
 * tracks the click and, through ClickTrackListener, opens the target after tracking succeeds. The
 * skip button only hides the view. A shown window reports success, increments the stored splash
 * show count and tracks an impression. A hidden window is dismissed and released from the task so
 * a later message can create a new one. The other callbacks only log, except contentNotReady,
 * which reports a failure.
 */
package com.dalvevan.beluga.service;

import android.view.View;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.view.splashwindow.BaseView;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;

final class SplashContentListener implements ContentListener {

    private ShowSplashWindowTask task;
    
    SplashContentListener(ShowSplashWindowTask task) {
        this.task = task;
    }

    @Override
    public final void clickContent(View layoutView, Content content) {
        LogHelper.w(ShowSplashWindowTask.TAG, "clickContent path : " + content.imagePath);
        if(task.adInfo == null) {
            LogHelper.i(ShowSplashWindowTask.TAG, "ad info is null.");
        } else {

            task.adInfo.getTargetUrl();
            // In test mode, the local tracking parameters and the click record are skipped, but
            // the click is still dispatched below.
            if (!AdManager.isTestMode()) {
                String clickDispatchUrl = task.adInfo.getClickUrl(); 
                Event event = new Event(task.context.getPackageName(), 1);
                event.action = TrackerHelper.ACTION_CLICK;
                TrackerHelper.appendLocalParams(task.context,
                        clickDispatchUrl, event);
                // add tracking
                
                TrackerHelper.addClickEvent(task.context, task.adInfo.getPromotePackageName(),1);
            }
            // ClickTrackListener opens the ad target only if this click dispatch succeeds.
            TrackerHelper.dispatchEvent(task.context, task.adInfo.getClickUrl(), task.adInfo.getPromotePackageName(), 1, TrackerHelper.ACTION_CLICK, new ClickTrackListener(
                    task));
        }
        ((BaseView) layoutView).hide();
    }

    @Override
    public final void clickSkipBtn(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "clickSkipBtn path : " + content.skipImagePath);
        ((BaseView) layoutView).hide();
    }

    @Override
    public final void contentNotReady(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "contentNotReady path : " + content.imagePath);
        LogHelper.i(ShowSplashWindowTask.TAG, "splashwindow show ads faile .");
        AdManager.dispatchShowAdsFailedMessage(1, "splashwindow show ads faile .");
    }

    @Override
    public final void contentReady(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "contentReady path : " + content.imagePath);
    }

    @Override
    public final void destoryContent(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "destoryContent path : " + content.imagePath);
    }

    @Override
    public final void onHideContent(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onHideContent path : " + content.skipImagePath);
    }

    @Override
    public final void onHidedContent(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onHidedContent path : " + content.imagePath);
        // Clearing the field after dismissing lets SplashWindowHandler create a new window on a
        // later message 0.
        if (task.splashWindow != null) {
            task.splashWindow.dismiss();
            task.splashWindow = null;
        }
    }

    @Override
    public final void onShowContent(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onShowContent path : " + content.imagePath);
    }

    @Override
    public final void onShowedContent(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onShowedContent path : " + content.imagePath);
        // The success callback goes straight to the listener, if one is set, instead of through a
        // dispatch helper.
        if (AdManager.getAdListener() != null) {
            AdManager.getAdListener().showAdsSuccessed(1, "show splash window ads successed.");
        }

        // record show events .
        int showTimes = PreferencesHelper.getShowTimes(task.context, 1);
        // The splash show count, stored per type 1, rises by one each time a window finishes
        // showing.
        PreferencesHelper.saveShowTimes(task.context, 1, showTimes + 1);
        
        if (task.adInfo != null) {
            // The impression is tracked only when an ad was selected. SplashTrackStateListener
            // receives this listener rather than the task.
            TrackerHelper.dispatchEvent(task.context, task.adInfo.getImpresseionUrl(), task.adInfo.getPromotePackageName(), 1,
                    TrackerHelper.ACTION_IMPRESSTION, new SplashTrackStateListener(this));
        }
    }

    @Override
    public final void skipImageNotReady(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "skipImageNotReady path : " + content.skipImagePath);
    }

    @Override
    public final void skipImageReady(View layoutView, Content content) {
        LogHelper.i(ShowSplashWindowTask.TAG, "skipImageReady path : " + content.skipImagePath);
    }

}
