/*
 * Opens the destination of a splash ad only after its click was tracked. A failed tracking call is
 * just logged. A successful one builds an ACTION_VIEW intent from the returned target URL and
 * starts it through the owning task's context, so the user reaches the destination only when the
 * tracker reports success.
 */
package com.dalvevan.beluga.service;

import android.content.Intent;
import android.net.Uri;

import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.util.LogHelper;

final class ClickTrackListener implements TrackThread.TrackStateListener {

    private ShowSplashWindowTask task;
    
    ClickTrackListener(ShowSplashWindowTask task) {
        this.task = task;
    }

    @Override
    public final void onTrackFailed(String url, Event event) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onTrackFailed , url : " + url);
    }

    @Override
    public final void onTrackSuccessed(String url, String targetUrl,
            Event event) {
        LogHelper.i(ShowSplashWindowTask.TAG, "onTrackSuccessed , url : " + url);
        try {
            LogHelper.i(ShowSplashWindowTask.TAG, "target url :" + targetUrl);
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Any exception from parsing the URL or starting the activity, such as no app handling
            // the URI, is caught and only printed, so a bad target never propagates back into the
            // tracker.
            task.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
