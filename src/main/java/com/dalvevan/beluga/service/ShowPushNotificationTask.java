/*
 * Decides whether a push notification ad is due, shows it, and schedules the next check.
 * doInBackground reads the push spec, turns it into an interval and a quota check, and posts
 * message 0 to the task's handler when a push is due. pushNotification selects an ad and downloads
 * its icon first if needed, with downloadListener resuming once the file arrives. showNotification
 * builds the notification, records the impression and last show time, and re-arms a repeating
 * alarm to PushReceiver. The ad type code 2 ties together the store, preferences, tracking and
 * failure messages.
 */
package com.dalvevan.beluga.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdInfo;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.model.info.PushNotificationAdInfo;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.push.PushAdsActivity;
import com.dalvevan.beluga.push.PushReceiver;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;

import java.io.InputStream;
import java.util.Random;

public class ShowPushNotificationTask extends AsyncTask<Void, Void, Void> {
    static final String TAG = ShowPushNotificationTask.class.getSimpleName();

    /**
     * One of these three framework drawables is picked at random as the small icon for each push,
     * so consecutive notifications may look different.
     */
    protected static final int[] ICONS = { android.R.drawable.btn_star_big_on,
            android.R.drawable.star_big_on, android.R.drawable.presence_online };
    AdStore adStore;
    AdInfo adInfo;
    Context context = null;

    /**
     * Created on the thread that constructs the task. doInBackground posts message 0 or a delayed
     * message 0 here, and TaskMessageHandler handles it.
     */
    private Handler handler = new TaskMessageHandler(this);

    /**
     * Handed to the download manager when the ad icon is not cached yet, so the flow can continue
     * after the download through DownloadCompleteListener.
     */
    DownloadManager.DownloadListener downloadListener = new DownloadCompleteListener(this);

    public ShowPushNotificationTask(Context context) {
        AdManager.initialize(context);
        this.context = context;
        // Type code 2 is the push type. The same code is used for last show time, failure and
        // success messages, and tracking events in this class.
        this.adStore = new AdStore(context, 2);
    }
   
    /**
     * compute the interval between two push notification .
     * also save this value into preferences . 
     * the system will not notify user frequently .
     * 
     * @param pushSpec the ad spec .
     * @return the interval , in millis seconds .
     */
    private long computePushInterval(PushNotificationSpec pushSpec) {
        // For example, days 7 and times 14 give 7 × 86400000 / 14 = 43200000 ms, which is 12
        // hours. That is at least 4 hours, so it replaces this default. Days 1 and times 10 give
        // 8640000 ms, which is 2.4 hours, so the 1-day default stays.
        long interval = 24 * 60 * 60 * 1000;// default is 1 day to show a push
        // notification .
        if (pushSpec != null) {
            try {
                long computed = (long) ((float) (pushSpec.getDays()
                        * 86400000L) / pushSpec.getTimes());
                // intervals shorter than four hours keep the default .
                if (computed >= 14400000L) {
                    interval = computed;
                }
                // The default or computed value is stored even when it was not replaced.
                // showNotification reads it back to schedule the alarm, so with a null spec the
                // previously stored value is used.
                PreferencesHelper.savePushInterval(context, interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interval;
    }

    /**
     * Shows the selected push ad when both adInfo and context are usable. It reports failure
     * otherwise. Either way, it ends by re-arming the repeating alarm, so the next check is
     * scheduled even after a failure.
     */
    final void showNotification() {
        LogHelper.i(TAG, "showNotification");
        LogHelper.d(TAG, "do push");
        // The instanceof test also rejects a null adInfo, for example when selectAd found nothing.
        if (!(adInfo instanceof PushNotificationAdInfo)) {
            LogHelper.i(TAG, "adinfo is null ,show notification failed .");
            AdManager
                    .dispatchShowAdsFailedMessage(2,
                            "adinfo is null ,show notification failed .");
        } else if (null == context) {
            LogHelper.i(TAG, "context is null ,show notification failed .");
            AdManager
                    .dispatchShowAdsFailedMessage(2,
                            "context is null ,show notification failed .");
        } else {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the previous push with id 1001 before posting the new one under the same id.
            // At most one push ad from this code is visible at a time.
            nm.cancel(1001);

            PushNotificationAdInfo pushAdInfo = (PushNotificationAdInfo) adInfo;
            LogHelper.i(TAG, "click url : " + pushAdInfo.getClickUrl());
            Intent intent = new Intent(context, PushAdsActivity.class);
            // The full ad info travels as the pn_adinfo extra, so the activity opened on tap
            // receives it. NEW_TASK is needed because the intent is started from a non-activity
            // context.
            intent.putExtra("pn_adinfo", pushAdInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int ntitle = 0;
            int ntext = 0;
            int nicon = 0;
            try {
                LogHelper.d(TAG, "[doPush] start reflect to get id ...");
                // get the notification layout ids object.
                Class cls = Class.forName("com.android.internal.R$id");
                LogHelper.d(TAG, "[doPush] cls is null : " + (cls == null));
                ntitle = cls.getField("title").getInt(cls);
                LogHelper.d(TAG, "[doPush] ntitle : " + ntitle);
                ntext = cls.getField("text").getInt(cls);
                LogHelper.d(TAG, "[doPush] ntext : " + ntext);
                nicon = cls.getField("icon").getInt(cls);
                LogHelper.d(TAG, "[doPush] nicon : " + nicon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = pushAdInfo.getTitle();
            String message = pushAdInfo.getDescription();

            Random r = new Random();
            // nextInt(3) yields 0, 1 or 2, one index per entry of ICONS.
            int index = r.nextInt(ICONS.length);

            Notification notification = new Notification(ICONS[index], title,
                    System.currentTimeMillis());
            try {
                // The deprecated constructor may leave contentView null. The custom title, text
                // and bitmap are then skipped, and only the extras set below carry the title and
                // text.
                RemoteViews remoteView = notification.contentView;
                LogHelper.d(TAG,
                        "[doPush] remote view is null : " + (remoteView == null));
                if (remoteView != null) {

                    LogHelper.d(TAG, "[doPush] 1 ");
                    remoteView.setTextViewText(ntitle, title);
                    LogHelper.d(TAG, "[doPush] 2 ");
                    remoteView.setTextViewText(ntext, "\t " + message);
                    LogHelper.d(TAG, "[doPush] 3 ");
                    // The icon is read from the cache file that pushNotification downloads for the
                    // icon URL. decodeFile returns null when the file is absent or unreadable.
                    Bitmap icon = BitmapFactory.decodeFile(CacheFileHelper
                            .getCacheFileAbsolutePath(pushAdInfo.getIconUrl()));
                    LogHelper.d(TAG, "[doPush] 4 ");
                    ResourceUtil.findViewIdByName(context, "app_icon");

                    LogHelper.d(TAG, "[doPush] 5 ");

                    Bitmap big = icon;
                    // When the cached icon is not usable, the bundled pushnotification_icon.png
                    // asset is decoded instead. An exception while opening it skips the rest of
                    // this block.
                    if (!ImageManager.isBitmapAvailable(icon)) {
                        InputStream fallback = context.getAssets().open(
                                "pushnotification_icon.png");
                        big = BitmapFactory.decodeStream(fallback);
                        fallback.close();
                    }

                    LogHelper.d(TAG, "[doPush] 6 ");
                    remoteView.setImageViewBitmap(nicon, big);
                    LogHelper.d(TAG, "[doPush] 7 ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogHelper.d(TAG, "[doPush] 8 ");

            // check if the vibrate persion is granded .
            // if granded , then enable vibrate . otherwise can't .
            int vibratepersion = context.getPackageManager().checkPermission(
                    Manifest.permission.VIBRATE, context.getPackageName());
            LogHelper.d(TAG, "[doPush] granded vibrate persion : "
                    + vibratepersion);
            // Vibration is added only when the SDK setting allows it and the host app actually
            // holds the VIBRATE permission.
            boolean isGrandVibrate = vibratepersion == PackageManager.PERMISSION_GRANTED;
            if (AdManager.isEnablePushVibrate() && isGrandVibrate) {
                // The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
                long[] pattern = { 0, 100, 200, 300 };
                notification.vibrate = pattern;
            }

            LogHelper.d(TAG, "[doPush] 9 ");

            // Assigning rather than OR-ing sets AUTO_CANCEL as the only flag, so tapping removes
            // the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            LogHelper.d(TAG, "[doPush] 10 ");

            // Request code 1002 is reused for the alarm broadcast below. An activity PendingIntent
            // and a broadcast PendingIntent are distinct, so the two do not replace each other.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    1002, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            LogHelper.d(TAG, "[doPush] 11 ");

            // The title and text are also written into the extras, so they exist even when the
            // remote view could not be filled.
            notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
            notification.contentIntent = contentIntent;

            LogHelper.d(TAG, "[doPush] 12 ");

            nm.notify(1001, notification);
            LogHelper.i(TAG, "show notification successed .");
            AdManager.dispatchShowAdsSuccessedMessage(2,
                    "show notification successed .");

            // The impression is tracked only after notify succeeded, with the same type 2 used for
            // the show time below.
            TrackerHelper.dispatchEvent(context, adInfo.getImpresseionUrl(),
                    adInfo.getPromotePackageName(), 2, TrackerHelper.ACTION_IMPRESSTION,
                    new EmptyTrackStateListener(this));
            LogHelper.i(TAG, "dispatch impression event . url : "
                    + adInfo.getImpresseionUrl()
                    + " , packagename: " + adInfo.getPromotePackageName());
            // save the last show notification time .
            PreferencesHelper.saveLastShowTime(context, 2,
                    System.currentTimeMillis());
        }

        // This is reached on every path through the method, including both failure branches.
        long pushInterval = PreferencesHelper.getPushInterval(context);
        LogHelper.i(TAG, "alarm manager interval : " + pushInterval);

        Intent i = new Intent(context, PushReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                1002, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling the existing alarm first leaves exactly one repeating alarm aimed at
        // PushReceiver.
        am.cancel(sender);
        // With a 12-hour interval, the first broadcast comes about 12 hours from now and then
        // roughly every 12 hours. RTC_WAKEUP lets it wake the device.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis() + pushInterval, pushInterval, sender);

    }

    /**
     * select a push ad , download its icon if missing , otherwise show the
     * notification .
     */
    void pushNotification() {
        LogHelper.i(TAG, "pushNotification ...");
        // If the store returns null or a non-push ad, nothing happens, and no alarm is re-armed on
        // this path.
        adInfo = adStore.selectAd();
        if (adInfo instanceof PushNotificationAdInfo) {
            PushNotificationAdInfo pushAdInfo = (PushNotificationAdInfo) adInfo;
            // An ad promoting an app already installed on the device is dropped without showing
            // anything.
            if (ApkUtil.isInstalled(context, pushAdInfo.getPromotePackageName())) {
                LogHelper.i(TAG, "promote package is installed . ");
            } else {
                String iconUrl = pushAdInfo.getIconUrl();
                LogHelper.i(TAG, "icon url : " + pushAdInfo.getIconUrl());
                // A non-empty icon URL missing from the cache is downloaded first, and
                // downloadListener continues after completion. An empty URL or a cached icon goes
                // straight to showNotification, which falls back to the bundled icon.
                if (!TextUtils.isEmpty(iconUrl) && !CacheFileHelper.isCacheFileExist(iconUrl)) {
                    LogHelper.i(TAG, "download missing res");
                    DownloadManager downloadManager = DownloadManager.getInstance(context);
                    downloadManager.appendDownloadLink(iconUrl, false,
                            CacheFileHelper.getCacheFile(iconUrl), false, downloadListener);
                    downloadManager.startDownloadService();
                } else {
                    LogHelper.i(TAG, "ready to push");
                    showNotification();
                }
            }
        }
    }

    /**
     * determine if need to push the notification
     * 
     * @param spec
     * @param pushInterval the interval between two push notification .
     * @return true , if need .
     */
    private boolean isNeedToPush(PushNotificationSpec spec, long pushInterval) {
        if (spec != null) {
            try {
                // A daily quota is derived from the spec. For example, times 10 over days 7 gives
                // ceil(1.43) = 2. Once the server-recorded push count reaches 2, no push is shown.
                int dayCouldPushMaxTimes = (int) Math.ceil((float) spec.getTimes()
                        / spec.getDays());
                LogHelper.d(TAG, "[isNeedToPush] dayCouldPushMaxTimes : "
                                + dayCouldPushMaxTimes);
                LogHelper.d(TAG, "[isNeedToPush] server record push time  : "
                                + spec.getPushTimes());

                if (dayCouldPushMaxTimes <= spec.getPushTimes()) {
                    LogHelper
                            .d(TAG,
                                    "[isNeedToPush] server record push time is larger than dayCouldPushMaxTimes, not push notification . ");
                    return false;
                }
            } catch (Exception e) {
                // An exception in the quota check is only printed. The time check below still
                // decides the result.
                e.printStackTrace();
            }

            long lastPushTime = PreferencesHelper.getLastShowTime(context,
                    2);
            long currentTime = System.currentTimeMillis();
            LogHelper.i(TAG, "current time : " + currentTime);
            LogHelper.i(TAG, "last push time : " + lastPushTime);
            LogHelper.i(TAG, "currentTime-lastPushTime : "
                    + (currentTime - lastPushTime));
            LogHelper.i(TAG, "inerval : " + pushInterval);
            // The comparison is strict. With a 12-hour interval, a push 13 hours after the last
            // one is due, but one exactly 12 hours later is not.
            return currentTime - lastPushTime > pushInterval;
        }
        return false;
    }

    /**
     * Each restart builds a new task with its own store and handler, then runs it. MainHandler
     * calls this for message 3.
     */
    public static void restart(Context context) {
        LogHelper.i(TAG, "restart ..");
        new ShowPushNotificationTask(context).execute();
    }

    @Override
    protected Void doInBackground(Void... arg) {
        LogHelper.i(TAG, "[doInBackground]");
        // Without a stored spec, the task reports failure and stops. No handler message is posted,
        // so no later check follows from this run.
        if (!adStore.isSpecExist()) {
            String failedMsg = Model.AdType.getTag(2)
                    + " no ad spec , please call requestAds first .";
            LogHelper.i(TAG, failedMsg);
            AdManager.dispatchShowAdsFailedMessage(2, failedMsg);
            return null;
        }
        
        PushNotificationSpec pushSpec = (PushNotificationSpec) adStore.getSpec();
        // The interval is computed, and saved, before the due check so that showNotification later
        // schedules the alarm from the same value.
        long pushInterval = computePushInterval(pushSpec);
        boolean isNeed = isNeedToPush(pushSpec, pushInterval);

        LogHelper.i(TAG, "is need to push :" + isNeed);
        if (isNeed) {

            // Showing runs through the handler on the constructing thread, not on this background
            // thread.
            handler.sendEmptyMessage(0);
        } else if (!handler.hasMessages(0)) {
            // 4 hours later we will check notify ads again .
            handler.sendEmptyMessageDelayed(0, 14400000L); 
        }

        return null;
    }
}
