/*
 * Tests the install side of tracking. When a package-added broadcast is handed to the receiver
 * that the manifest declares, an install report for that package must reach AdServerStub, and that
 * package's stored click must leave the "track" list. ApkUtil.installApk must open the system
 * installer for an apk file.
 */
package com.dalvevan.beluga.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;

/** The install of a downloaded package, and its report, sent when the package is added. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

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

	/**
	 * The stored click list is a JSON array string, and "[]" stands in when none is stored.
	 */
	private String trackList() {
		return PreferencesHelper.getPreferences(context, "track").getString("track_list", "[]");
	}

	@Test
	public void addedPackageIsReportedAndItsClickRemoved() throws Exception {
		TrackerHelper.addClickEvent(context, "com.example.calc", 4);
		// Two clicks with ad type 4. After calc is installed, only flash's click should remain.
		TrackerHelper.addClickEvent(context, "com.example.flash", 4);
		// the receiver that the manifest names for the broadcast, run as the system would
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.calc"));
		// Resolves the receiver for ACTION_PACKAGE_ADDED from the manifest, takes the first match,
		// and instantiates it by reflection.
		String receiver = context.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(context, added);
		String track = AdServerStub.awaitTracks(1, 10000).get(0);
		// action=3 is the install report, and it carries the added package.
		assertTrue(track, track.startsWith("/stats/install?") && track.endsWith("&action=3&ppn=com.example.calc"));
		// The click is removed after the report is sent, so the test polls for up to 100 × 50 ms =
		// 5 s.
		for (int i = 0; i < 100 && trackList().contains("calc"); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, new JSONArray(trackList()).length());
		assertEquals("com.example.flash", Event.fromJson(new JSONArray(trackList()).getJSONObject(0)).packageName);
	}

	@Test
	public void aDownloadedApkOpensTheInstallerFromTheApplication() {
		// The file is never written. Only the installer intent is checked.
		File apk = new File(context.getFilesDir(), "calc.apk");
		ApkUtil.installApk(context, apk);
		Intent installer = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The start comes from the Application context rather than an activity, which Android
		// allows only with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
