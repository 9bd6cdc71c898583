/*
 * Task queued by TrackMonitor.put that writes one prepared ContentValues row into the track
 * database on the task-queue worker thread, in queue order.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;

import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.util.LogHelper;

final class DbInsertRunnable implements Runnable {

    private final ContentValues values;

    DbInsertRunnable(TrackMonitor trackMonitor, ContentValues values) {
        this.values = values;
    }

    @Override
    public final void run() {
        LogHelper.d(TrackMonitor.TAG, "insert into db .");
        TrackDbHelper.getInstance().insert(this.values);
    }
}
