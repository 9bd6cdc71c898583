/*
 * One upload cycle run on the task-queue worker. It reads stored rows and parses each into an
 * Event. It posts a header/body JSON document to the tracker URL and, on success, deletes the rows
 * that were read. SendReportRunnable queues it when the table has rows, and the monitor's posting
 * flag keeps two cycles from overlapping.
 */
package com.dalvevan.beluga.analytics;

import android.database.Cursor;

import com.dalvevan.beluga.analytics.model.DBInfo;
import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PostTrackRunnable implements Runnable {
    private TrackMonitor monitor;

    PostTrackRunnable(TrackMonitor trackMonitor) {
        this.monitor = trackMonitor;
    }

    @Override
    public final void run() {
        LogHelper.i(TrackMonitor.TAG, "[postTrack] is posting track : " + this.monitor.posting);
        String trackUrl;
        // Skips this run while an earlier one has set posting. The flag is cleared at the end of
        // each cycle, also when there was nothing to upload.
        if (this.monitor.posting) {
            LogHelper.i(TrackMonitor.TAG, "[postTrack] try to post track in : "
                    + ZTracker.sInterval);
        } else {
            this.monitor.posting = true;
            LogHelper.e(TrackMonitor.TAG, "[postTrack] send track event ...");
            Cursor cursor = TrackDbHelper.getInstance().selectAll(100);
            if (cursor == null) {
                LogHelper.e(TrackMonitor.TAG, "cursor is null");
            } else {
                ArrayList<DBInfo> dbInfos = TrackMonitor.queryDbInfos(cursor);
                // Closed as soon as the rows are copied into DBInfo objects, before any parsing or
                // network work.
                cursor.close();
                trackUrl = ZTracker.getTrackUrl();
                DBInfo dbInfo = null;
                Event event = null;
                JSONArray array = new JSONArray();
                try {
                    Iterator<DBInfo> it = dbInfos.iterator();
                    while (it.hasNext()) {
                        dbInfo = it.next();
                        // Rows whose content parses to null are skipped here but stay in dbInfos,
                        // so they are passed to delete together with the sent rows after a
                        // successful post.
                        event = Event.parse(dbInfo.getContent());
                        if (event != null) {
                            if (event.available()) {
                                array.put(event.asJsonObject());
                            } else {
                                // Unavailable events are removed at once, whatever the post
                                // outcome.
                                TrackDbHelper.getInstance().delete(dbInfo.getId());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no event was collected, no request is made and no rows are deleted in bulk.
                if (array.length() > 0) {
                    JSONObject header = LocalParams.getInstance().asJsonObject();
                    LogHelper.d(TrackMonitor.TAG,
                            "post track local params : " + header.toString());
                    // The payload has the form {"header": local params object, "body": [event,
                    // ...]}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(ZTracker.KEY_HEADER, header);
                        jsonObject.put(ZTracker.KEY_BODY, array);
                        LogHelper.d(TrackMonitor.TAG,
                                "post self define track content : " + jsonObject.toString());
                        String content = jsonObject.toString();
                        if (this.monitor.postToUrl(trackUrl, content)) {
                            LogHelper.d(TrackMonitor.TAG, "post track content successed .");
                            // Rows are deleted only when postToUrl reports success; on failure
                            // they stay for a later cycle.
                            TrackDbHelper.getInstance().delete(dbInfos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reset here, including after a null cursor or a failed post, so the next cycle is not
            // skipped.
            this.monitor.posting = false;
        }
    }

}
