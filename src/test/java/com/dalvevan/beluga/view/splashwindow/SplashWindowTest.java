/*
 * Tests the splash window from BelugaBoost.showSplashWindow to the ad shown over a running
 * activity. AdServerStub serves the sample images from a temporary folder. store writes one splash
 * ad and its shows-a-day policy into AdStore slot 1. showSplash then waits until a new dialog
 * appears. The tests check each layout's view class and geometry, skip, the display time, clicks
 * and impressions, the show cap, and what happens when the image or the content is missing.
 */
package com.dalvevan.beluga.view.splashwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.service.BelugaBoost;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.view.gifview.GifView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServerStub;

/** The splash window, from BelugaBoost.showSplashWindow to the ad over the app, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashWindowTest {
	/**
	 * Every ad URL points at this host, which AdServerStub answers from the temporary folder.
	 */
	private static final String BASE = "http://ad.orcalift.example/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The samples are copied under img/, so each one is served at BASE + "img/" + its name.
		// missing.png is not among them.
		File img = tmp.newFolder("img");
		for (File f : new File("stubs/ads/img").listFiles()) {
			Files.copy(f.toPath(), new File(img, f.getName()).toPath());
		}
		AdServerStub.start(tmp.getRoot());
		// A resumed activity for the window to appear over.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.initialize(activity);
		UserConfig config = new UserConfig();
		// The splash window only shows when it is switched on in the user config.
		config.setOpenSplashWindow(true);
		AdManager.setUserConfig(config);
	}

	@After
	public void tearDown() {
		AdServerStub.stop();
	}

	/** Stores one splash ad and the policy's shows a day, as requestAds would. */
	private void store(int times, String image, int layoutType, int contentType, long displayTime) {
		// Slot 1 holds splash ads. A display_time of -1 is used where the window must stay until
		// it is skipped.
		AdStore store = new AdStore(activity, 1);
		store.setSpec("{\"times\":" + times + "}");
		store.setAdInfos("[{\"id\":\"s1\",\"package_name\":\"com.example.notes\","
				+ "\"target_url\":\"market://details?id=com.example.notes\","
				+ "\"click_url\":\"" + BASE + "track/click?ad=s1&url=market%3A%2F%2Fdetails%3Fid%3Dcom.example.notes\","
				+ "\"impression_url\":\"" + BASE + "track/impression?ad=s1\","
				+ "\"image_url\":\"" + BASE + "img/" + image + "\",\"skip_image_url\":\"" + BASE + "img/skip.png\","
				+ "\"layout_type\":" + layoutType + ",\"content_type\":" + contentType
				+ ",\"display_time\":" + displayTime + ",\"content_width\":320}]");
	}

	/** showSplashWindow, then the main looper and real time run until a new window shows (or 3 s), and 1 s more. */
	private SplashWindow showSplash() throws Exception {
		// Compared by identity, so any dialog that was already showing does not count as the
		// splash.
		Dialog before = ShadowDialog.getLatestDialog();
		new BelugaBoost(activity).showSplashWindow();
		// Up to 60 × 50 ms = 3 s for a new dialog, then 1 s more for the image to load and lay
		// out.
		for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == before; i++) {
			idle(50);
		}
		idle(1000);
		Dialog window = ShadowDialog.getLatestDialog();
		// Null when no new dialog appeared or it has already hidden itself.
		return window == before || !window.isShowing() ? null : (SplashWindow) window;
	}

	private static void idle(long ms) throws InterruptedException {
		// Advances the main looper's clock by ms. The sleep gives work running off the main thread
		// the same real time.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Thread.sleep(ms);
	}

	private static int pixel(GifView view) {
		// Draws the view into a 320 × 480 bitmap and samples the pixel at (10, 10), which differs
		// between the two GIF frames.
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(10, 10);
	}

	@Test
	public void eachLayoutShowsItsImageOverTheAppAndSkipDismissesIt() throws Exception {
		// Each case holds the image, layout_type, content_type (2 for the GIF) and the view class
		// expected for it. The screen is 480 × 800 at mdpi, so dp equal pixels.
		Object[][] cases = { { "splash_bottom.png", 0, 1, BottomView.class }, { "splash_center.png", 1, 1, CenterView.class },
				{ "splash_full.png", 2, 1, FullScreenView.class }, { "splash_float.png", 3, 1, FloatView.class },
				{ "splash_gif.gif", 2, 2, FullScreenView.class } };
		for (Object[] c : cases) {
			store(10, (String) c[0], (Integer) c[1], (Integer) c[2], -1);
			SplashWindow window = showSplash();
			assertNotNull((String) c[0], window);
			BaseView view = window.contentView;
			assertEquals(c[3], view.getClass());
			int left = view.mContentLayout.getLeft(), top = view.mContentLayout.getTop();
			switch ((Integer) c[1]) {
			// 800 − 80 = 720 from the top, at full width.
			case 0: // 480 x 80 at the foot
				assertEquals(800 - 80, top);
				assertEquals(480, view.mContentView.getWidth());
				break;
			// Centred: left = 480/2 − 300/2 = 90, top = 800/2 − 250/2 = 275.
			case 1: // 300 x 250 in the middle
				assertEquals(240 - 150, left);
				assertEquals(400 - 125, top);
				break;
			case 3: // 120 x 120 moving across
				idle(500);
				// After 500 ms the view has moved both right and down.
				assertTrue(view.mContentLayout.getLeft() > left && view.mContentLayout.getTop() > top);
				break;
			default:
				if ((Integer) c[2] == 2) { // the GIF plays its two frames, 500 ms each
					int first = pixel(view.mContentGifView);
					idle(500);
					assertNotEquals(first, pixel(view.mContentGifView));
				} else {
					assertEquals(480, view.mContentView.getWidth());
					assertEquals(800, view.mContentView.getHeight());
				}
			}
			// the skip button stands on the content's top right corner
			assertEquals(view.mContentView.getRight(), view.mSkipBtn.getRight());
			view.mSkipBtn.performClick();
			idle(1000);
			assertFalse((String) c[0], window.isShowing());
		}
	}

	@Test
	public void hidesItselfAfterTheDisplayTime() throws Exception {
		// A display time of 2000 ms. The window is gone once 2 s of looper time has passed.
		store(10, "splash_center.png", 1, 1, 2000);
		SplashWindow window = showSplash();
		assertTrue(window.isShowing());
		idle(2000);
		assertFalse(window.isShowing());
	}

	@Test
	public void aTapRecordsAndSendsTheClickThenOpensTheTarget() throws Exception {
		store(10, "splash_bottom.png", 0, 1, -1);
		SplashWindow window = showSplash();
		window.contentView.mContentView.performClick();
		Intent intent = null;
		// Waits up to 100 × 50 ms = 5 s for the target to open.
		for (int i = 0; i < 100 && intent == null; i++) {
			idle(50);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Request 0 is the impression and request 1 is the click.
		assertTrue(AdServerStub.tracks().toString(), AdServerStub.tracks().get(1).startsWith("/track/click?ad=s1"));
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.notes", intent.getDataString());
		assertTrue(PreferencesHelper.getPreferences(activity, "track").getString("track_list", "").contains("com.example.notes"));
		assertFalse(window.isShowing());
	}

	@Test
	public void showingSendsTheImpressionAndCountsUntilThePolicysShowsAreUsed() throws Exception {
		// 1 show a day: the first show uses it up, and after a skip a second showSplash gets no
		// window.
		store(1, "splash_float.png", 3, 1, -1);
		SplashWindow window = showSplash();
		assertTrue(AdServerStub.awaitTracks(1, 5000).get(0).startsWith("/track/impression?ad=s1"));
		// The count of shows made so far is kept per slot.
		assertEquals(1, PreferencesHelper.getShowTimes(activity, 1));
		window.contentView.mSkipBtn.performClick();
		idle(1000);
		assertNull(showSplash());

		// 2 shows a day would allow another one, but the promoted package is now installed, so
		// nothing shows.
		store(2, "splash_float.png", 3, 1, -1);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		shadowOf(activity.getPackageManager()).installPackage(installed);
		assertNull(showSplash());
	}

	@Test
	public void aFailedDownloadShowsNothing() throws Exception {
		store(10, "missing.png", 1, 1, -1);
		assertNull(showSplash());
		// A failed download leaves no cached file behind.
		assertFalse(CacheFileHelper.isCacheFileExist(BASE + "img/missing.png"));
	}

	@Test
	public void viewsWithoutContentOrImageHideThemselves() throws Exception {
		List<String> calls = new ArrayList<>();
		// A proxy ContentListener records the name of every callback it receives, in order.
		ContentListener listener = (ContentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContentListener.class }, (proxy, method, args) -> calls.add(method.getName()));
		Content missing = new Content();
		missing.imagePath = "/no/such/file.png";
		// Each of the four layouts gets one Content whose image path does not exist and one empty
		// Content.
		for (int layoutType = 0; layoutType < 4; layoutType++) {
			missing.layoutType = layoutType;
			for (Content content : new Content[] { missing, new Content() }) {
				calls.clear();
				BaseView view = layoutType == 0 ? new BottomView(activity, content, listener)
						: layoutType == 1 ? new CenterView(activity, content, listener)
						: layoutType == 2 ? new FullScreenView(activity, content, listener)
						: new FloatView(activity, content, listener);
				view.show();
				idle(100);
				// Either way the view hides itself and never reports onShowContent.
				assertTrue(calls.toString(), calls.contains("onHidedContent") && !calls.contains("onShowContent"));
				// contentNotReady comes only for the missing image, not for the empty Content.
				assertEquals(content == missing, calls.contains("contentNotReady"));
			}
		}
		// an ad with no layout that SplashWindow knows is not available: no window
		store(10, "splash_center.png", 7, 1, -1);
		assertNull(showSplash());
		// a full screen image that loads is ready from the start
		calls.clear();
		Content full = new Content();
		full.imagePath = new File(tmp.getRoot(), "img/splash_full.png").getPath();
		full.layoutType = 2;
		// Only the constructor is called, and contentReady already arrives from it.
		new FullScreenView(activity, full, listener);
		assertTrue(calls.toString(), calls.contains("contentReady") && !calls.contains("contentNotReady"));
	}
}
