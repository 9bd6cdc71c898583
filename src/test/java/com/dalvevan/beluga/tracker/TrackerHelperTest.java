/*
 * Tests TrackerHelper and TrackThread against AdServerStub. The tests cover the query parameters
 * that dispatchEvent adds to impression and click URLs, the install report, the dropping of events
 * in test mode, and how TrackThread reports an empty URL and a non-success status. They also cover
 * which stored clicks removeTrackEvent matches. Results come back through a listener that fills a
 * blocking queue, so each test can wait for them with a timeout.
 */
package com.dalvevan.beluga.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;

/** Tracking an ad's impressions, clicks and installs on the ad server. */
@RunWith(RobolectricTestRunner.class)
public class TrackerHelperTest {
	private static final String PACKAGE = "com.example.notes";
	/**
	 * Base impression URL. testModeDropsEvents appends "&n=…" to tell its two requests apart.
	 */
	private static final String IMPRESSION = "http://ad.orcalift.example/track/impression?ad=splash-1";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled from the tracking thread by the listener and drained by the test with poll.
	 */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
	private final TrackThread.TrackStateListener listener = new TrackThread.TrackStateListener() {
		public void onTrackFailed(String url, Event event) {
			heard.add("failed");
		}

		public void onTrackSuccessed(String url, String redirectUrl, Event event) {
			// redirectUrl is null for an impression and holds the decoded url parameter for a
			// click.
			heard.add("ok " + redirectUrl);
		}
	};

	@Before
	public void setUp() throws Exception {
		AdManager.initialize(context);
		AdManager.setUserConfig(new UserConfig());
		AdServerStub.startDefault();
	}

	@After
	public void tearDown() {
		AdServerStub.stop();
	}

	private JSONArray trackList() throws Exception {
		return new JSONArray(PreferencesHelper.getPreferences(context, "track").getString("track_list", "[]"));
	}

	@Test
	public void impressionClickAndInstallReachTheAdServer() throws Exception {
		// The publisher id is sent as pid=PUB.
		AdManager.getUserConfig().setPublisherId("PUB");
		TrackerHelper.dispatchEvent(context, IMPRESSION, PACKAGE, 1, TrackerHelper.ACTION_IMPRESSTION, listener);
		assertEquals("ok null", heard.poll(10, TimeUnit.SECONDS));
		String track = AdServerStub.tracks().get(0);
		// dispatchEvent appends pid, an empty appid, type, pn and further parameters after the
		// URL's own query, and ends with action and ppn.
		assertTrue(track, track.startsWith("/track/impression?ad=splash-1&pid=PUB&appid&type=1&pn=com.dorbetra&"));
		assertTrue(track, track.endsWith("&action=1&ppn=" + PACKAGE));
		TrackerHelper.dispatchEvent(context, "http://ad.orcalift.example/track/click?ad=splash-1&url=market%3A%2F%2Fx",
				PACKAGE, 1, TrackerHelper.ACTION_CLICK, listener);
		assertEquals("ok market://x", heard.poll(10, TimeUnit.SECONDS));
		// addClickEvent returns true once the click is stored in track_list.
		assertTrue(TrackerHelper.addClickEvent(context, PACKAGE, 1));
		assertEquals(TrackerHelper.ACTION_CLICK, Event.fromJson(trackList().getJSONObject(0)).action);
		TrackerHelper.trackInstall(context, PACKAGE);
		// The install report is the third request, after the impression and the click.
		track = AdServerStub.awaitTracks(3, 10000).get(2);
		assertTrue(track, track.startsWith("/stats/install?") && track.endsWith("&action=3&ppn=" + PACKAGE));
	}

	@Test
	public void testModeDropsEvents() throws Exception {
		AdManager.getUserConfig().setTestMode(true);
		// Sent while test mode is on, so it should never reach the server.
		TrackerHelper.dispatchEvent(context, IMPRESSION + "&n=1", PACKAGE, 1, 1, listener);
		AdManager.getUserConfig().setTestMode(false);
		TrackerHelper.dispatchEvent(context, IMPRESSION + "&n=2", PACKAGE, 1, 1, listener);
		assertEquals("ok null", heard.poll(10, TimeUnit.SECONDS));
		// Waits only 300 ms for a second request. A list of one proves the first event was
		// dropped.
		List<String> tracks = AdServerStub.awaitTracks(2, 300);
		assertEquals(1, tracks.size());
		assertTrue(tracks.get(0).contains("&n=2&"));
	}

	@Test
	public void emptyUrlFailsAndAnotherStatusReportsNothing() {
		TrackThread thread = new TrackThread(context, "", new Event(PACKAGE, 1));
		thread.setTrackStateListener(listener);
		// run() is called on the test thread, so the listener has already been called when it
		// returns.
		thread.run();
		// An empty URL reports onTrackFailed.
		assertEquals("failed", heard.poll());
		thread = new TrackThread(context, "http://ad.orcalift.example/track/none", new Event(PACKAGE, 1)); // 404
		thread.setTrackStateListener(listener);
		// A 404 reports neither success nor failure.
		thread.run();
		assertNull(heard.poll());
		assertEquals(List.of(), AdServerStub.tracks());
	}

	@Test
	public void removeTrackEventRemovesEveryMatch() throws Exception {
		TrackerHelper.addClickEvent(context, PACKAGE, 1);
		// Differs from PACKAGE only in case and surrounding spaces, and still counts as the same
		// package.
		TrackerHelper.addClickEvent(context, " COM.example.NOTES ", 1);
		// Ad type 4, so it does not match the click that is about to be removed.
		TrackerHelper.addClickEvent(context, PACKAGE, 4);
		Event click = new Event(PACKAGE, 1);
		click.action = TrackerHelper.ACTION_CLICK;
		// Removes both type-1 clicks for the package, which leaves only the type-4 one.
		assertTrue(TrackerHelper.removeTrackEvent(context, click));
		assertEquals(1, trackList().length());
		assertEquals(4, Event.fromJson(trackList().getJSONObject(0)).adType);
	}
}
