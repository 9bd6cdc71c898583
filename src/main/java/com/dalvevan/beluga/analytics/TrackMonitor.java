/*
 * Runs the tracking pipeline. put() queues database inserts on a TaskQueue, a SendReportRunnable
 * on a Handler periodically queues PostTrackRunnable uploads, and postToUrl performs the HTTP
 * POST. start() must run before send(), because the Handler is created there and is bound to the
 * Looper of the thread that calls start(). The fields started, posting, handler and taskQueue are
 * package-private state that the runnables read and write.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.dalvevan.beluga.analytics.model.DBInfo;
import com.dalvevan.beluga.analytics.model.Result;
import com.dalvevan.beluga.analytics.net.HttpRequester;
import com.dalvevan.beluga.analytics.net.HttpUtils.HttpRequestResult;
import com.dalvevan.beluga.util.LogHelper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class TrackMonitor {

    static final String TAG = "TrackMonitor";
    /**
     * Column indexes come from the first cursor and are cached in statics for every later call, so
     * each cursor passed in must have the same column layout.
     */
    private static boolean columnsResolved = false;
    private static int idColumn, typeColumn, contentColumn;
    Handler handler;
    TaskQueue taskQueue = null;
    boolean started;
    boolean posting = false;
    private Runnable sendReportRunnable;

    public TrackMonitor(TaskQueue taskQueue) {
        sendReportRunnable = new SendReportRunnable(this);
        this.taskQueue = taskQueue;
        this.taskQueue.start();
        posting = false;
    }

    /**
     * Copies every cursor row into a DBInfo without closing the cursor. An empty cursor gives an
     * empty list, never null.
     */
    static ArrayList<DBInfo> queryDbInfos(Cursor cursor) {
        ArrayList<DBInfo> dbInfos = null;
        String recordTime = null;
        DBInfo dbInfo = null;
        String id = null;
        String type = null;
        String content = null;

        if (!TrackMonitor.columnsResolved) {
            TrackMonitor.columnsResolved = true;
            TrackMonitor.idColumn = cursor.getColumnIndex(DBInfo._ID);
            TrackMonitor.typeColumn = cursor.getColumnIndex(DBInfo.TYPE);
            TrackMonitor.contentColumn = cursor.getColumnIndex(DBInfo.CONTENT);
        }
        // Rewinds to before the first row so the whole cursor is read, even if it was moved
        // earlier.
        cursor.moveToPosition(-1);
        dbInfos = new ArrayList<DBInfo>();
        while (cursor.moveToNext()) {
            id = cursor.getString(idColumn);
            type = cursor.getString(typeColumn);
            content = cursor.getString(contentColumn);
            // The record time is read from column 0 rather than by name, and it must hold a
            // decimal long or Long.valueOf throws.
            recordTime = cursor.getString(0);
            dbInfo = new DBInfo(id, type, content);
            dbInfo.setRecordTime(Long.valueOf(recordTime));
            dbInfos.add(dbInfo);
        }
        return dbInfos;
    }

    /**
     * Returns true only for HTTP 200 whose parsed Result status equals Result.OK. A null result,
     * any other code or any exception gives false.
     */
    final boolean postToUrl(String url, String postString) {
        boolean uploadResult = false;
        try {
            LogHelper.d(TAG, "post to url " + url);
            // The body is the UTF-8 bytes of the JSON string, and keep-alive is turned off for
            // each request.
            HttpEntity entity = new ByteArrayEntity(postString.getBytes("UTF-8"));
            HttpRequester requester = new HttpRequester.Builder(url).Entity(entity).Method("POST")
                    .KeepAlive(false).build();
            HttpRequestResult result = requester.request();

            if (result != null) {
                int responseCode = result.getStatus().getStatusCode();
                LogHelper.d(TAG, "responseCode : " + responseCode);

                Result sResult = result.getResult();
                LogHelper.d(TAG, "result status : " + sResult.getStatus());
                LogHelper.d(TAG, "result data : " + sResult.getData());
                if (responseCode == 200 && sResult.getStatus() == Result.OK) {
                    uploadResult = true;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return uploadResult;
    }

    /**
     * The insert runs later on the task-queue worker, after any tasks already queued.
     */
    public void put(String type, ContentValues values) {
        LogHelper.d(TAG, "put ...");
        DbInsertRunnable runnable = new DbInsertRunnable(this, values);
        taskQueue.put(runnable);
    }

    /**
     * Replaces the pending delayed check with an immediate one, which then reschedules itself at
     * the usual interval. handler is null until start() has run.
     */
    public synchronized void send() {
        this.handler.removeCallbacks(this.sendReportRunnable);
        this.handler.post(this.sendReportRunnable);
    }

    public synchronized void start() {
        if (!this.started) {
            this.taskQueue.start();
            // Each start builds a new Handler bound to the calling thread's Looper.
            this.handler = new Handler();
            this.started = true;
            this.posting = false;
            // The first check runs after one full interval, not immediately.
            this.handler.postDelayed(this.sendReportRunnable, ZTracker.sInterval);
        }
    }

    /**
     * This also stops the task queue's worker; a later start() starts a new one.
     */
    public synchronized void stop() {
        if (this.started) {
            if (this.taskQueue != null) {
                this.taskQueue.stop();
            }
            this.posting = false;
            // Pending checks are dropped, but inserts already queued stay in the task queue's
            // list.
            this.handler.removeCallbacks(this.sendReportRunnable);
            this.started = false;
        }
    }
}
