/*
 * Robolectric tests for the analytics tracker, its event store and its upload cycle. Each test
 * first clears the process-wide singletons of the tracker, its database and its local params by
 * reflection, sets the tracker back to its default upload URL and starts a stub track server,
 * which tearDown stops. Events are inserted on a worker thread, so tests read them through
 * events(count), which polls the table until the expected number of rows appears. Uploads are
 * driven either by idling the main looper for the tracker's interval or by running
 * PostTrackRunnable directly on the test thread. The stub records each body it receives.
 */
package com.dalvevan.beluga.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.Result;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.analytics.net.HttpRequester;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dorbetra.AndroidRuler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.TrackServerStub;

/** ZTracker: the events it records in ztrack.db, their upload to the track server, its rules. */
@RunWith(RobolectricTestRunner.class)
public class ZTrackerTest {
    /**
     * Robolectric's application context, passed to every init and preference call in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** ZTracker, its database and its local params are process-wide: each test starts anew. */
    private static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            // Each class given must declare a static field named exactly "instance"; otherwise
            // getDeclaredField throws NoSuchFieldException and setUp fails.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // Writing null on a static field needs no object, so the next init starts with no
            // instance left over from an earlier test.
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        reset(ZTracker.class, TrackDbHelper.class, LocalParams.class);
        // The URL is static state, and failedUploadKeepsTheRowsForTheNextCycle changes it, so it
        // is set back before each test.
        ZTracker.setTrackUrl(ZTracker.TRACK_URL);
        // The stub is started for every test; a test that wants no answer stops it itself.
        TrackServerStub.start();
    }

    @After
    public void tearDown() {
        TrackServerStub.stop();
    }

    /** "action label" of each stored event, once there are count of them (the inserts run on the worker). */
    private static List<String> events(int count) throws Exception {
        List<String> events = new ArrayList<>();
        // Up to 300 passes, 10 ms apart after the first, so roughly 3 seconds. The first pass
        // always runs, which lets events(0) return as soon as the table is empty. If the count is
        // never reached, the last read is returned and the caller's assertion fails.
        for (int i = 0; i < 300 && (i == 0 || events.size() != count); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            // Only the latest pass counts, so rows read on earlier passes are dropped.
            events.clear();
            try (Cursor c = TrackDbHelper.getInstance().selectAll(100)) {
                while (c.moveToNext()) {
                    JSONObject e = Event.parse(c.getString(c.getColumnIndex("content"))).asJsonObject();
                    // An action "#X_Y" with label "L" becomes "XY L", because underscores and '#'
                    // are stripped from the action only.
                    events.add(e.getString("act").replace("_", "").replace("#", "") + " " + e.getString("lab"));
                }
            }
        }
        // Sorting makes comparisons independent of insert order; the three first-start events come
        // back in alphabetical order.
        Collections.sort(events);
        return events;
    }

    @Test
    public void firstStartRecordsSystemEventsAndScreenTime() throws Exception {
        // setup() takes the activity through create, start and resume, which is what makes the
        // tracker record its start events.
        ActivityController<AndroidRuler> controller = Robolectric.buildActivity(AndroidRuler.class).setup();
        // Runs work that was posted to the main looper during startup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ACTIVATE ACTIVATE", "ACTIVE ACTIVE", "LAUNCH LAUNCH"), events(3));
        controller.pause();
        // Pausing adds a fourth row, a duration event whose label is the paused activity's class
        // name.
        assertTrue(events(4).contains("DURATION com.dorbetra.AndroidRuler"));
        assertTrue(PreferencesHelper.getLastStopTime(context) > 0); // for the next start's session
    }

    @Test
    public void storedEventsReachTheTrackServerAfterTheIntervalAndAreDeleted() throws Exception {
        ZTracker.init(context);
        events(3);
        // Advancing the main looper by exactly sInterval milliseconds fires the scheduled upload.
        ShadowLooper.idleMainLooper(ZTracker.sInterval, TimeUnit.MILLISECONDS);
        // Waits up to 5000 ms for the first post. Its body holds one entry per stored event.
        JSONObject posted = new JSONObject(TrackServerStub.awaitReceived(1, 5000).get(0));
        assertEquals("com.dorbetra", posted.getJSONObject("header").getString("pn"));
        assertEquals(3, posted.getJSONArray("body").length());
        // events(0) polls until the table is empty, which shows the rows were deleted once the
        // upload succeeded.
        assertEquals(List.of(), events(0));
    }

    @Test
    public void failedUploadKeepsTheRowsForTheNextCycle() throws Exception {
        ZTracker.init(context);
        events(3);
        // The monitor is never started, so each run() below uploads on the test thread, and
        // received() can be read without waiting.
        TrackMonitor monitor = new TrackMonitor(new TaskQueue(0));
        ZTracker.setTrackUrl("http://a.orcalift.example/track/1/none"); // answered 404
        new PostTrackRunnable(monitor).run();
        TrackServerStub.stop(); // nothing answers
        ZTracker.setTrackUrl(ZTracker.TRACK_URL);
        new PostTrackRunnable(monitor).run();
        // After a 404 and an unreachable server, all three rows are still stored.
        assertEquals(3, events(3).size());
        TrackServerStub.start();
        new PostTrackRunnable(monitor).run();
        // The third run, with the server back, posts the three rows kept from the failed runs in
        // one body.
        assertEquals(3, new JSONObject(TrackServerStub.received().get(0)).getJSONArray("body").length());
    }

    @Test
    public void newSessionOnlyAfterContinueSessionMillis() throws Exception {
        // The previous stop was 30 s ago.
        PreferencesHelper.setLastStopTime(context, System.currentTimeMillis() - 30000);
        ZTracker.init(context);
        ZTracker.getInstance().trackEvent("test", "MARK", "1", 1);
        // Only the custom event is stored, with no start events, so a 30 s gap continues the old
        // session.
        assertEquals(List.of("MARK 1"), events(1));
        reset(ZTracker.class);
        // A 61 s gap, so the session cut-off lies between 30 s and 61 s.
        PreferencesHelper.setLastStopTime(context, System.currentTimeMillis() - 61000);
        ZTracker.init(context);
        // Four rows: the MARK row is still in the database, since only the tracker was reset, plus
        // the three events of a new session.
        assertTrue(events(4).contains("LAUNCH LAUNCH"));
    }

    @Test
    public void updateOnlyWhenTheVersionCodeGrows() throws Exception {
        ZTracker.init(context);
        events(3);
        reset(ZTracker.class);
        // A second init with an unchanged version code adds one row, for four in all, and none of
        // them is UPDATE.
        ZTracker.init(context);
        assertFalse(events(4).contains("UPDATE UPDATE"));
        // Raising the installed package's versionCode to 2 through the shadow package manager is
        // what the next init compares with the stored last version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.dorbetra").versionCode = 2;
        reset(ZTracker.class);
        ZTracker.init(context);
        assertTrue(events(6).contains("UPDATE UPDATE"));
        // The grown version is saved, so it becomes the base for the next comparison.
        assertEquals(2, PreferencesHelper.getLastVersion(context));
    }

    @Test
    public void intervalOutsideItsBoundsFallsBackToTenSeconds() throws Exception {
        // Requested and expected intervals: 10000 and 900000 are kept as inclusive bounds, while
        // 9999 and 900001, one step outside, fall back to 10000.
        int[][] cases = { { 9999, 10000 }, { 10000, 10000 }, { 900000, 900000 }, { 900001, 10000 } };
        for (int[] c : cases) {
            reset(ZTracker.class);
            ZTracker.init(context, c[0]);
            assertEquals(c[1], ZTracker.sInterval);
        }
    }

    @Test
    public void aCycleWithNothingToPostLeavesTheNextOneFree() throws Exception {
        // Only the database and local params are set up, without the tracker, so the first run
        // below finds an empty table.
        TrackDbHelper.init(context);
        LocalParams.initialize(context);
        TrackMonitor monitor = new TrackMonitor(new TaskQueue(0));
        new PostTrackRunnable(monitor).run(); // nothing stored yet
        ZTracker.init(context);
        events(3);
        // The same monitor still uploads after the empty cycle, so that cycle left nothing
        // blocking the next one.
        new PostTrackRunnable(monitor).run();
        assertEquals(3, new JSONObject(TrackServerStub.awaitReceived(1, 5000).get(0)).getJSONArray("body").length());
    }

    @Test
    public void theWorkerOutlivesAFailingTaskAndAStopAndStart() throws Exception {
        TrackMonitor monitor = new TrackMonitor(new TaskQueue(0));
        // Once started, the monitor runs queued tasks on its own worker thread.
        monitor.start();
        CountDownLatch afterFailure = new CountDownLatch(1), afterRestart = new CountDownLatch(1);
        monitor.taskQueue.put(() -> {
            throw new NumberFormatException("bad record time");
        });
        // This latch is counted down only if the worker goes on past the exception thrown by the
        // previous task.
        monitor.taskQueue.put(afterFailure::countDown);
        assertTrue(afterFailure.await(5, TimeUnit.SECONDS));
        monitor.stop();
        // The same monitor is stopped and then started again, and must take tasks afterwards.
        monitor.start();
        monitor.taskQueue.put(afterRestart::countDown);
        assertTrue(afterRestart.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void keepAliveConnectionsAreWatchedForIdleness() {
        ClientConnectionManager manager = HttpRequester.getDefaultClientConnectionManager();
        // A second call returns the same manager.
        assertSame(manager, HttpRequester.getDefaultClientConnectionManager());
        // Getting the manager leaves at least one live idle-connection monitor thread running.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof HttpRequester.IdleConnectionMonitorThread && t.isAlive()));
        HttpRequester.shutdown();
    }

    @Test
    public void resolutionWithoutTheStatusBarKeepsTheWidth() {
        // The resolution reads "width*height". The star is escaped because split takes a regex.
        String[] full = DroidHelper.getResolution(context, true).split("\\*");
        // Without the status bar, W*H becomes W*(H - DEFAULT_STATUSBAR_HEIGHT), and the width is
        // unchanged.
        assertEquals(full[0] + "*" + (Integer.parseInt(full[1]) - DroidHelper.DEFAULT_STATUSBAR_HEIGHT),
                DroidHelper.getResolution(context, false));
    }

    @Test
    public void badInputParsesToAFailedResultAndAnUnavailableEvent() {
        // Text that is not JSON, and the empty string, both parse to UNKNOWN_ERROR rather than
        // throwing.
        assertEquals(Result.UNKNOWN_ERROR, Result.parse("<html>").getStatus());
        assertEquals(Result.UNKNOWN_ERROR, Result.parse("").getStatus());
        assertNull(Result.parse((String) null).getData());
        // Valid JSON holding only a status of 1 gives DATA_ERROR.
        assertEquals(Result.DATA_ERROR, Result.parse("{\"status\":1}").getStatus());
        // Truncated JSON, and a category with no action, both give an unavailable event. A round
        // trip through asString keeps an event available.
        assertFalse(Event.parse("{\"ctg\":").available());
        assertFalse(Event.parse("{\"ctg\":\"c\"}").available());
        assertTrue(Event.parse(new Event("c", "a").asString()).available());
        // the setters check the value given, on an event built empty
        Event event = new Event();
        event.setCategory("c");
        event.setAction("a");
        assertTrue(event.available());
        // The setters throw IllegalArgumentException on an empty or null value.
        assertThrows(IllegalArgumentException.class, () -> event.setCategory(""));
        assertThrows(IllegalArgumentException.class, () -> event.setAction(null));
    }
}
