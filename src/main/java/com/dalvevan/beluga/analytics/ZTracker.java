/*
 * Public entry point for event tracking. init() builds one ZTracker, which sets up the track
 * database and local params, starts a TrackMonitor, and records system events (activation, version
 * update, launch, daily active) when the gap since the last stored stop time exceeds the
 * continue-session time. trackEvent rows and the per-Activity durations from onPause are handed to
 * the monitor, which uploads them every sInterval ms or when dispatch() is called. getInstance()
 * throws until init() has run, and onResume must precede onPause for the same Activity class for a
 * duration to be recorded.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.content.Context;

import com.dalvevan.beluga.analytics.model.DBInfo;
import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.sql.Date;
import java.util.HashMap;

public class ZTracker {

    public static final boolean DEBUG = false;

    public static final String KEY_BODY = "body";

    public static final String KEY_HEADER = "header";

    public static final String TAG = ZTracker.class.getSimpleName();

    public static final String TRACK_URL = "http://a.orcalift.example/track/1/logs";

    public static final String VERSION = "1.0.3";

    private static ZTracker instance;
    /**
     * Upload target that PostTrackRunnable reads through getTrackUrl on each cycle, so setTrackUrl
     * affects later cycles.
     */
    private static String trackUrl = TRACK_URL;

    /**
     * Report-check period in ms, set by the constructor and kept within 10000 to 900000.
     */
    public static int sInterval = 10000;
    /**
     * Last resume time keyed by Activity class name; entries are overwritten and never removed.
     */
    private static HashMap<String, Long> resumeTimes = new HashMap<String, Long>();

    public static synchronized String getTrackUrl() {
        return trackUrl;
    }

    public static ZTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("you must call init() method first .");
        }
        return instance;
    }

    public static void init(Context context) {
        init(context, TRACK_URL, sInterval);
    }

    public static void init(Context context, int monitorInterval) {
        init(context, TRACK_URL, monitorInterval);
    }

    /**
     * Only the first call has an effect; later calls are ignored, even with a different URL or
     * interval.
     */
    public static void init(Context context, String trackUrl, int monitorInterval) {
        if (instance == null) {
            instance = new ZTracker(context, trackUrl, monitorInterval);
        }
    }

    public static void onPause(Context context) {
        if (context != null) {
            LogHelper.d(TAG, "onPause ... ");
            String key = context.getClass().getName();
            // The stop time that the next init compares with continueSessionMillis.
            PreferencesHelper.setLastStopTime(context, System.currentTimeMillis());
            if (resumeTimes.containsKey(key)) {
                long startTime = resumeTimes.get(key);
                long pauseTime = System.currentTimeMillis();
                LogHelper.d(TAG, "track use duration on pause ..");
                LogHelper.d(TAG, "start time : " + startTime);
                LogHelper.d(TAG, "pause time : " + pauseTime);
                try {
                    LogHelper.d(TAG, "use duration : " + (pauseTime - startTime));
                    // The duration is pause time minus the latest resume time for the same class,
                    // cast to int ms. For example, a resume at 1000 and a pause at 4500 record
                    // 3500.
                    ZTracker.getInstance().recordEvent("__##BELUGA##__", "__##DURATION##__", key,
                            (int) (pauseTime - startTime), DBInfo.Type.SYSTEM);
                } catch (Exception e) {
                    String error = "track system event duration exception : " + e.getMessage();
                    LogHelper.d(TAG, error);
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onResume(Context context) {
        if (context != null) {
            LogHelper.d(TAG, "onResume ... ");
            String key = context.getClass().getName();
            long startTime = System.currentTimeMillis();
            resumeTimes.put(key, startTime);
        }
    }

    public static synchronized void setTrackUrl(String url) {
        trackUrl = url;
    }

    private Context context;

    private boolean started = false;

    private TrackMonitor trackMonitor;

    private ZTracker(Context context, String trackUrl, int monitorInterval) {
        this.context = context;
        ZTracker.trackUrl = trackUrl;
        ZTracker.sInterval = monitorInterval;
        // Out-of-range values fall back to the default: 5000 becomes 10000, while 60000 is kept.
        if (ZTracker.sInterval < 10000 || ZTracker.sInterval > 900000) {
            ZTracker.sInterval = 10000;
        }
        TrackDbHelper.init(this.context);
        LocalParams.initialize(this.context);
        // TaskQueue(1) makes the worker sleep 1 ms before running its first task.
        this.trackMonitor = new TrackMonitor(new TaskQueue(1));
        // started must be true before the recordEvent calls below, or those events are dropped.
        if (!this.started) {
        	this.trackMonitor.start();
            this.started = true;
        }
        long prevStopTime = PreferencesHelper.getLastStopTime(this.context);
        long currentTime = System.currentTimeMillis();
        long continueSessionMillis = PreferencesHelper.getContinueSessionMillis(this.context);
        // A new session starts only when more than continueSessionMillis have passed since the
        // stop time stored by the last onPause.
        if (currentTime - prevStopTime > continueSessionMillis) {
            LogHelper.d(TAG, "check system event .");
            int currentVersion;
            if (!PreferencesHelper.isActivated(this.context)) {
                recordEvent("__##BELUGA##__", "__##ACTIVATE##__", "ACTIVATE", 1, DBInfo.Type.SYSTEM);
                PreferencesHelper.setActivated(this.context);
                PreferencesHelper.setLastVersion(this.context,
                        ApkUtil.getVersionCode(this.context));
            } else {
                currentVersion = ApkUtil.getVersionCode(this.context);
                // UPDATE is recorded only for a higher version code; a lower one stores nothing.
                if (currentVersion > PreferencesHelper.getLastVersion(this.context)) {
                    recordEvent("__##BELUGA##__", "__##UPDATE##__", "UPDATE", 1, DBInfo.Type.SYSTEM);
                    PreferencesHelper.setLastVersion(this.context, currentVersion);
                }
            }
            recordEvent("__##BELUGA##__", "__##LAUNCH##__", "LAUNCH", 1, DBInfo.Type.SYSTEM);
            Date now = new Date(currentTime);
            String date;
            if (now == null) {
                date = "19700101";
            } else {
                // The day key joins the deprecated Date getters' values (years since 1900,
                // zero-based month, day of month) without padding.
                date = "" + now.getYear() + now.getMonth() + now.getDate();
            }
            // ACTIVE is recorded once for each new day key, and the key is then stored.
            if (!date.equalsIgnoreCase(PreferencesHelper
                    .getLastActiveDate(this.context))) {
                recordEvent("__##BELUGA##__", "__##ACTIVE##__", "ACTIVE", 1, DBInfo.Type.SYSTEM);
                PreferencesHelper.setLastActiveDate(this.context, date);
            }
        }
    }

    /**
     * Forces an immediate report check instead of waiting for the interval.
     */
    public void dispatch() {
        this.trackMonitor.send();
    }

    /**
     * Drops the event when tracking is stopped or Event.available() is false. Otherwise it builds
     * a row and queues its insert.
     */
    private void recordEvent(String category, String eventName, String eventLabel, int eventValue,
            String type) {
        LogHelper.d(TAG, "is track started : " + this.started);
        if (this.started) {
            long currentTimeMillis = System.currentTimeMillis();
            Event event = new Event(category, eventName);
            event.setLabel(eventLabel);
            event.setValue(eventValue);
            event.setTime(currentTimeMillis);
            if (event.available()) {
                ContentValues values = new ContentValues();
                // The row id is the event's hashCode as a decimal string.
                values.put(DBInfo._ID, String.valueOf(event.hashCode()));
                values.put(DBInfo.TYPE, type);
                values.put(DBInfo.CONTENT, event.asString());
                values.put(DBInfo.RECORD_TIME, String.valueOf(currentTimeMillis));
                this.trackMonitor.put(type, values);
            }
        }
    }

    /**
     * Stored in preferences; only the constructor reads it, so it takes effect at the next init's
     * session check.
     */
    public void setContinueSessionMillis(long millis) {
        PreferencesHelper.setContinueSessionMillis(this.context, millis);
    }

    /**
     * Stops the monitor and its task queue. started is cleared only if that succeeds, and
     * afterwards every recordEvent call drops its event, because only the constructor sets started
     * back to true.
     */
    public void stop() {
        if (this.started) {
            try {
                this.trackMonitor.stop();
                this.started = false;
            } catch (Exception e) {
                LogHelper.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void trackEvent(String category, String eventName, String eventLabel, int eventValue) {
        LogHelper.d(TAG, "track event :custom");
        recordEvent(category, eventName, eventLabel, eventValue, DBInfo.Type.CUSTOM);
    }

}
