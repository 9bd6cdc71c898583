/*
 * Periodic check posted on the monitor's Handler. While the monitor is started, it queues a
 * PostTrackRunnable when the track table has rows, then reschedules itself every
 * ZTracker.sInterval ms.
 */
package com.dalvevan.beluga.analytics;

import android.database.Cursor;

import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.util.LogHelper;

final class SendReportRunnable implements Runnable {

    private TrackMonitor monitor;

    SendReportRunnable(TrackMonitor trackMonitor) {
        this.monitor = trackMonitor;
    }

    @Override
    public final void run() {
        if (this.monitor.started) {
            boolean isEmpty = true;
            Cursor cursor = TrackDbHelper.getInstance().selectAll(100);
            if (cursor == null) {
                LogHelper.e(TrackMonitor.TAG, "cursor is null");
            } else {
                isEmpty = cursor.getCount() == 0;
                cursor.close();
            }
            if (!isEmpty) {
                LogHelper.i(TrackMonitor.TAG, "[mSendReportRunnable] send report ...");
                this.monitor.taskQueue.put(new PostTrackRunnable(this.monitor));
            }
        }
        // Rescheduled even when started is false; only stop() removing the callback ends the loop.
        this.monitor.handler.postDelayed(this, ZTracker.sInterval);
    }
}
