/*
 * Robolectric tests for the hot apps activity. setUp initialises AdManager with a default user
 * config and a listener that logs each show success or failure into heard. It also starts the ad
 * server stub and fills the store for ad type 4 with an empty spec and the ads of a stub file, so
 * the list has rows without any sync. The first test follows BelugaBoost.showHotApps to the
 * started activity and checks its rows, downloaded icons, one-time impression tracks and taps. The
 * other tests build the activity directly, once with the web type and once with no type at all.
 */
package com.dalvevan.beluga.hotapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.service.BelugaBoost;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;

/** The hot apps list: opened by BelugaBoost.showHotApps, its rows, their impressions and taps; the web page. */
@RunWith(RobolectricTestRunner.class)
public class HotAppsActivityTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the listener's two show callbacks, then compared whole by the tests.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AdManager.initialize(context);
		AdManager.setUserConfig(new UserConfig());
		AdManager.setAdListener(new AdListener() {
			public void syncSpecSuccessed(String message) {
			}

			public void syncSpecFailed(String message) {
			}

			public void syncAdInfoSuccessed(int adType, String message) {
			}

			public void syncAdInfoFailed(int adType, String message) {
			}

			public void showAdsSuccessed(int adType, String message) {
				heard.add("shown " + adType);
			}

			public void showAdsFailed(int adType, String message) {
				heard.add("failed " + adType);
			}
		});
		AdServerStub.startDefault();
		// The store for type 4, which is also the type every expected listener message names.
		AdStore store = new AdStore(context, 4);
		store.setSpec("{}");
		// Only the file's "data" array is stored, read from a path relative to the working
		// directory.
		store.setAdInfos(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ads/ads_4.json"))))
				.getJSONArray("data").toString());
	}

	@After
	public void tearDown() {
		AdServerStub.stop();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of idling the main looper and sleeping 50 ms, about 10 s. It returns
		// without failing when time runs out, which leaves the next assertion to report the
		// failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static int iconWidth(View row) {
		// This expects the icon to be the row's first child and its drawable to be a
		// BitmapDrawable; anything else throws ClassCastException.
		ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(0);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listShowsEachAdWithItsIconAndATapOpensItsClickUrl() throws Exception {
		new BelugaBoost(context).showHotApps();
		// showHotApps starts the activity after work off the test thread, so the test waits until
		// the start intent has been captured.
		idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the captured intent, and the activity is built from it.
		HotAppsActivity activity = Robolectric.buildActivity(HotAppsActivity.class,
				shadowOf(context).getNextStartedActivity()).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The list is the second child of the content view's root layout.
		ListView list = (ListView) root.getChildAt(1);
		// One row for each of the three stored ads.
		assertEquals(3, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Bright Torch", ((TextView) row.findViewById(activity.getResources()
				.getIdentifier("tv_title", "id", activity.getPackageName()))).getText().toString());
		assertEquals("The brightest torch.", ((TextView) row.findViewById(activity.getResources()
				.getIdentifier("tv_des", "id", activity.getPackageName()))).getText().toString());
		// the downloaded 48 px icon replaces the 64 px loading image
		idleUntil(() -> iconWidth(list.getChildAt(0)) == 48 && iconWidth(list.getChildAt(2)) == 48);
		// The middle row's icon has also been replaced by the 48 px download.
		assertEquals(48, iconWidth(row));

		// each impression once, also when the rows are drawn again
		idleUntil(() -> activity.trackedPackages.size() == 3);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// After the redraw, the stub still holds only three impression tracks, one per shown
		// package.
		assertEquals(3, AdServerStub.awaitTracks(4, 500).size());

		list.performItemClick(list.getChildAt(1), 1, 1);
		String opened = shadowOf(activity).getNextStartedActivity().getDataString();
		// The tap opens a click-tracking URL that names the tapped ad and its promoted package.
		assertTrue(opened, opened.startsWith("http://ad.orcalift.example/track/click?ad=hot-2&url=")
				&& opened.endsWith("&action=2&ppn=com.example.flash"));
		// The tapped package is also recorded in the track_list preference of the "track" file.
		assertTrue(PreferencesHelper.getPreferences(context, "track").getString("track_list", "")
				.contains("com.example.flash"));
		// a click past the end opens nothing
		list.performItemClick(null, 3, 3);
		// Position 3 lies past the last row, whose index is 2.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void webTypeShowsThePageOfItsIntent() {
		// A web-type intent with no data URI, reused below to show the failure case.
		Intent web = new Intent(context, HotAppsActivity.class).putExtra(HotAppsActivity.KEY_TYPE, HotAppsActivity.TYPE_WEB);
		HotAppsActivity activity = Robolectric.buildActivity(HotAppsActivity.class,
				new Intent(web).setData(Uri.parse("http://ad.orcalift.example/hot.html"))).setup().get();
		assertFalse(activity.isFinishing());
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("http://ad.orcalift.example/hot.html", shadowOf(page).getLastLoadedUrl());
		// Showing the page reports success for type 4.
		assertEquals(List.of("shown 4"), heard);
		// without a page it fails and closes
		assertTrue(Robolectric.buildActivity(HotAppsActivity.class, web).create().get().isFinishing());
		// With no page URI the activity finishes during create and reports failure.
		assertEquals(List.of("shown 4", "failed 4"), heard);
	}

	@Test
	public void unknownTypeReportsFailureAndCloses() {
		HotAppsActivity activity = Robolectric.buildActivity(HotAppsActivity.class,
				new Intent(context, HotAppsActivity.class)).create().get();
		// An intent with no type extra makes the activity finish and report failure for type 4.
		assertTrue(activity.isFinishing());
		assertEquals(List.of("failed 4"), heard);
	}
}
