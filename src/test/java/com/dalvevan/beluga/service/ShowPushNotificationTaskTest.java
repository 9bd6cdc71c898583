/*
 * Tests the push notification path against the ad server that AdServerStub runs. setUp switches
 * pushes on and stores one push ad in AdStore slot 2 under a policy of 3 shows a day. Each test
 * then drives BelugaBoost.showPushNotification or ShowPushNotificationTask.doInBackground. It
 * checks the posted notification, the repeating alarm, the tracked requests and the stored push
 * interval. Where the notification only appears after the ad's icon has been downloaded, the test
 * polls with idleUntil instead of idling the looper once.
 */
package com.dalvevan.beluga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.push.PushAdsActivity;
import com.dalvevan.beluga.push.PushReceiver;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.AdServerStub;

/** The push notification: when it is due, what it shows, and a tap on it. */
@RunWith(RobolectricTestRunner.class)
public class ShowPushNotificationTaskTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Posted notifications are read back through this manager's shadow, by id 1001.
     */
    private final NotificationManager nm = context.getSystemService(NotificationManager.class);

    @Before
    public void setUp() throws Exception {
        AdManager.initialize(context);
        // Each test gets a fresh UserConfig, and then turns push notifications on in it.
        AdManager.setUserConfig(new UserConfig());
        AdManager.getUserConfig().setOpenPushNotification(true);
        AdServerStub.startDefault();
        // the first push ad of the stand-in's samples, under a policy of 3 pushes a day
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ads/ads_2.json"))))
                .getJSONArray("data");
        // Only the first entry of the sample's data array is stored, so slot 2 holds a single ad.
        // Separate AdStore(context, 2) instances see the same stored data, which is why the tests
        // create a new one each time.
        new AdStore(context, 2).setAdInfos(new JSONArray().put(ads.get(0)).toString());
        // With 3 shows in 1 day, the interval works out to 24 h / 3 = 8 h, the value checked on
        // the alarm and used in noPushBeforeTheIntervalHasPassed.
        new AdStore(context, 2).setSpec("{\"days\":1,\"times\":3}");
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so the next test's startDefault begins with no
        // recorded tracks.
        AdServerStub.stop();
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms sleep give the 10 s limit. The loop stops as soon as done holds
        // and returns quietly on timeout, so callers must assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pushShowsTheAdOnceItsIconIsDownloadedAndArmsTheAlarm() throws Exception {
        // The notification is posted only after work that finishes outside this call, hence the
        // wait on the next line.
        new BelugaBoost(context).showPushNotification();
        idleUntil(() -> shadowOf(nm).getNotification(1001) != null);
        Notification notification = shadowOf(nm).getNotification(1001);
        assertEquals("Photo Studio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Edit your photos in one tap.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PushAdsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        // 24 h / 3 times = 8 h between pushes.
        assertEquals(8 * HOUR, alarm.interval);
        assertEquals(PushReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first request that reaches the server is the impression of ad push-1. The track
        // string is also the assertion message, so a failure shows the path that was actually
        // sent.
        String track = AdServerStub.awaitTracks(1, 10000).get(0);
        assertTrue(track, track.startsWith("/track/impression?ad=push-1&") && track.endsWith("&ppn=com.example.photos"));
    }

    @Test
    public void installedPromotedPackageGetsNoPush() throws Exception {
        PackageInfo installed = new PackageInfo();
        // Same package as the stored ad, so the ad counts as already installed.
        installed.packageName = "com.example.photos";
        shadowOf(context.getPackageManager()).installPackage(installed);
        ShowPushNotificationTask task = new ShowPushNotificationTask(context);
        // Called directly on the test thread, so its checks are complete when it returns.
        task.doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        // adInfo stays null when no ad is chosen, and then nothing is posted or tracked.
        assertNull(task.adInfo);
        assertNull(shadowOf(nm).getNotification(1001));
        assertEquals(0, AdServerStub.tracks().size());
    }

    @Test
    public void tapOnTheNotificationSendsTheClickAndOpensTheAd() throws Exception {
        // Builds the intent that a tap on the notification sends: the selected ad travels in the
        // "pn_adinfo" extra. The cast picks the Serializable overload of putExtra.
        Intent tap = new Intent(context, PushAdsActivity.class)
                .putExtra("pn_adinfo", (Serializable) new AdStore(context, 2).selectAd());
        PushAdsActivity activity = Robolectric.buildActivity(PushAdsActivity.class, tap).create().get();
        // The activity finishes from create alone, after it has started the market link.
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.example.photos", shadowOf(activity).getNextStartedActivity().getDataString());
        String track = AdServerStub.awaitTracks(1, 10000).get(0);
        // action=2 marks a click, where action=1 is an impression and action=3 an install.
        assertTrue(track, track.startsWith("/track/click?ad=push-1&") && track.endsWith("&action=2&ppn=com.example.photos"));
        // The click is also stored locally under track_list, so that a later install of the
        // package can be matched to it.
        assertTrue(PreferencesHelper.getPreferences(context, "track").getString("track_list", "").contains("com.example.photos"));
    }

    @Test
    public void intervalKeepsTheOneDayFloorUnderFourHours() {
        // 24 h / 8 = 3 h falls below the 4 h floor, so the stored interval becomes a full day.
        new AdStore(context, 2).setSpec("{\"days\":1,\"times\":8}");
        new ShowPushNotificationTask(context).doInBackground();
        assertEquals(24 * HOUR, PreferencesHelper.getPushInterval(context));
        // 24 h / 6 = 4 h is not below the floor and is kept as it is.
        new AdStore(context, 2).setSpec("{\"days\":1,\"times\":6}");
        new ShowPushNotificationTask(context).doInBackground();
        assertEquals(4 * HOUR, PreferencesHelper.getPushInterval(context));
    }

    @Test
    public void theDailyCapIsTimesOverDays() {
        // 2 pushes so far against a cap of times / days = 3 / 1 = 3, so an ad is still chosen.
        new AdStore(context, 2).setSpec("{\"days\":1,\"times\":3,\"push_times\":2}");
        ShowPushNotificationTask task = new ShowPushNotificationTask(context);
        task.doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(task.adInfo);
        // 3 pushes reach the cap of 3.
        new AdStore(context, 2).setSpec("{\"days\":1,\"times\":3,\"push_times\":3}");
        // Resetting the last show time to 0 rules out the interval as the reason for the null.
        PreferencesHelper.saveLastShowTime(context, 2, 0);
        task = new ShowPushNotificationTask(context);
        task.doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(task.adInfo);
    }

    @Test
    public void noPushBeforeTheIntervalHasPassed() throws Exception {
        // 7 h since the last push is less than the 8 h interval, so no ad is chosen.
        PreferencesHelper.saveLastShowTime(context, 2, System.currentTimeMillis() - 7 * HOUR);
        ShowPushNotificationTask task = new ShowPushNotificationTask(context);
        task.doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(task.adInfo);
        // At 9 h the interval has passed, and the same task instance now posts the notification.
        PreferencesHelper.saveLastShowTime(context, 2, System.currentTimeMillis() - 9 * HOUR);
        task.doInBackground();
        idleUntil(() -> shadowOf(nm).getNotification(1001) != null);
        assertNotNull(shadowOf(nm).getNotification(1001));
    }
}
