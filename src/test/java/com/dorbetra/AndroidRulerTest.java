/*
 * Tests the ruler app as a user meets it, driving AndroidRuler through Robolectric. The flows are
 * the first start (licence, then screen size, then menu), the menu buttons, back and the quit
 * dialog, the volume keys, the about screen, and the home-screen widget. Static helpers fake an
 * earlier first start, launch the activity with an optional "custom:N" data URI, collect views of
 * a class from the tree, and send touches and key presses. Each helper idles the main looper
 * afterwards. opened reports what a tap led to, either a started activity or the current view
 * number in World.g_CurrentView.
 */
package com.dorbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorbetra.view.AboutView;
import com.dorbetra.view.MenuView;
import com.dorbetra.view.RulerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start, the menu, back and the keys, the about screen and the widget, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidRulerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** As after a first start: licence accepted, screen size 4.00 stored. */
	public static void installed(Context app, int screensize) {
		// commit() writes at once, so an activity launched next already sees the licence as
		// accepted and the stored size.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		// screensize is stored in hundredths: 400 stands for 4.00 and 410 for 4.1.
		app.getSharedPreferences("AndroidRuler", 0).edit().putBoolean("isfirsttelent", false)
				.putInt("screensize", screensize).commit();
	}

	public static AndroidRuler launch(String uri) {
		// The data URI, such as "custom:3", selects the screen the activity opens on. Null gives
		// the plain start.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (uri != null)
			intent.setData(Uri.parse(uri));
		AndroidRuler a = Robolectric.buildActivity(AndroidRuler.class, intent).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		// A depth-first walk that adds each view before its children, so list order follows the
		// view tree. The Button indices in the tests rely on this.
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}

	public static <T extends View> List<T> find(android.app.Activity a, Class<T> cls) {
		return find(a.getWindow().getDecorView(), cls, new ArrayList<T>());
	}

	public static void touch(View v, int action) {
		// A single event at (1, 1) with time 0. Tests send DOWN and UP as separate calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
	}

	public static void key(android.app.Activity a, int code) {
		// Only the key-down event is sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	@Test
	public void firstStartShowsLicenceThenScreenSizeThenMenu() {
		AndroidRuler a = launch(null);
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.eula_title), shadowOf(eula).getTitle());
		// No menu is shown while the licence dialog is open.
		assertTrue(find(a, MenuView.class).isEmpty());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(eula, size);
		// Nine presses leave 4.1 in the field.
		for (int i = 0; i < 9; i++)
			size.findViewById(R.id.AddButton).performClick();
		assertEquals("4.1", ((EditText) size.findViewById(R.id.NumEditText)).getText().toString());
		// Here the negative button is the one that stores the size and opens the menu.
		size.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		SharedPreferences p = app.getSharedPreferences("AndroidRuler", 0);
		assertEquals(410, p.getInt("screensize", 0));
		assertFalse(p.getBoolean("isfirsttelent", true));
		assertEquals(1, find(a, MenuView.class).size());

		AndroidRuler again = launch(null);
		// The latest dialog is still the size dialog, so the second launch showed no dialog and
		// went straight to the menu.
		assertSame(size, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, find(again, MenuView.class).size());
		assertEquals(4.1, World.ScreenSize, 1e-9);
	}

	@Test
	public void refusingTheLicenceFinishes() {
		AndroidRuler a = launch(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertFalse(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
	}

	private static String opened(AndroidRuler a) {
		// Describes what a tap led to. With no started activity it gives the current view number.
		// For a chooser it gives the type of the wrapped intent. Otherwise it gives the
		// component's short class name and the data.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null)
			return "view " + World.g_CurrentView;
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			return "chooser " + i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType();
		return i.getComponent() == null ? i.getDataString()
				: i.getComponent().getShortClassName() + " " + i.getDataString();
	}

	@Test
	public void eachMenuButtonOpensItsTool() {
		installed(app, 400);
		// Entry i is what button i opens: an in-app view number, a store link, a share chooser, or
		// the landscape activity with its screen.
		String[] expected = { "view 1", "https://play.google.com/store/apps/details?id=com.dorbetra",
				"chooser text/plain", "view 15", "view 3", "view 16",
				".AndroidRulerLandscape custom:10", "view 13", ".AndroidRulerLandscape custom:12",
				".AndroidRulerLandscape custom:17", "view 11", ".AndroidRulerLandscape custom:8" };
		for (int i = 0; i < 12; i++) {
			AndroidRuler a = launch("custom:0");
			Button b = find(a, Button.class).get(i);
			touch(b, MotionEvent.ACTION_DOWN);
			// Pressed backgrounds: buttons 0–2 use menu_down_1 + i and the rest use menu21 + (i −
			// 3). This relies on those drawable ids being consecutive. Button 7 is not checked.
			int pressed = i < 3 ? R.drawable.menu_down_1 + i : R.drawable.menu21 + i - 3;
			if (i != 7)
				assertSame(a.getDrawable(pressed).getConstantState(), b.getBackground().getConstantState());
			touch(b, MotionEvent.ACTION_UP);
			assertEquals("button " + i, expected[i], opened(a));
		}
		AndroidRuler a = launch("custom:0");
		// An UP without a DOWN on button 0 still opens the about view.
		touch(find(a, Button.class).get(0), MotionEvent.ACTION_UP);
		assertEquals(1, find(a, AboutView.class).size());
	}

	@Test
	public void menuLetsOnlyTheFirstTapThrough() {
		installed(app, 400);
		AndroidRuler a = launch("custom:0");
		List<Button> buttons = find(a, Button.class);
		touch(buttons.get(4), MotionEvent.ACTION_UP);
		assertEquals(3, World.g_CurrentView);
		touch(buttons.get(10), MotionEvent.ACTION_UP);
		// A second tap on the menu is ignored, and the view stays 3.
		assertEquals(3, World.g_CurrentView);
		key(a, KeyEvent.KEYCODE_BACK);
		// After back, the menu is rebuilt, so its buttons are looked up again and the tap goes
		// through.
		touch(find(a, Button.class).get(10), MotionEvent.ACTION_UP);
		assertEquals(11, World.g_CurrentView);
	}

	@Test
	public void backGoesToTheMenuAndFromThereAsksToQuit() {
		installed(app, 400);
		AndroidRuler other = launch("custom:0");
		AndroidRuler a = launch("custom:3");
		key(a, KeyEvent.KEYCODE_BACK);
		// Back from view 3 goes to the menu, view 13.
		assertEquals(13, World.g_CurrentView);
		assertEquals(1, find(a, MenuView.class).size());

		key(a, KeyEvent.KEYCODE_BACK);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ExitAppInfo), shadowOf(quit).getMessage());
		ImageView icon = quit.findViewById(android.R.id.icon);
		// The quit dialog's icon is 70 pixels wide.
		assertEquals(70, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// The neutral button dismisses the dialog without quitting.
		quit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(a.isFinishing());

		// The menu key on the menu also opens a new quit dialog.
		key(a, KeyEvent.KEYCODE_MENU);
		assertNotSame(quit, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Confirming quit finishes the other AndroidRuler instance too.
		assertTrue(other.isFinishing());
	}

	@Test
	public void volumeKeysStepTheMusicVolumeAndPlayTheRightSound() {
		installed(app, 400);
		List<MediaPlayer> players = new ArrayList<>();
		// Every media source reports a duration of 200 ms, so players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Collects each MediaPlayer in the order it is created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AndroidRuler a = launch("custom:3");
		AudioManager am = a.getSystemService(AudioManager.class);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Two players exist after the key press, and only the first one is playing.
		assertEquals(2, players.size());
		assertTrue(players.get(0).isPlaying());
		assertFalse(players.get(1).isPlaying());
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aboutScreenShowsTheAboutStrings() {
		installed(app, 400);
		// "custom:1" opens the about screen.
		AboutView about = find(launch("custom:1"), AboutView.class).get(0);
		List<String> texts = new ArrayList<>();
		for (android.widget.TextView tv : find(about, android.widget.TextView.class, new ArrayList<>()))
			texts.add(tv.getText().toString());
		assertTrue(texts.contains(app.getString(R.string.res_sAboutDialogTitle)));
		assertTrue(texts.contains(app.getString(R.string.res_sAboutDiaogMail)));
	}

	@Test
	public void widgetButtonsOpenTheirToolsWithoutAds() {
		installed(app, 400);
		AppWidgetManager m = AppWidgetManager.getInstance(app);
		// Builds the widget from R.layout.widget and returns its inflated view.
		View w = shadowOf(m).getViewFor(shadowOf(m).createWidget(AppWidgetKnife.class, R.layout.widget));
		int[] ids = { R.id.btn_action1, R.id.btn_action2, R.id.btn_action3, R.id.btn_action4, R.id.btn_action5 };
		String[] expected = { ".AndroidRuler custom:15", ".AndroidRuler custom:3", ".AndroidRuler custom:16",
				".AndroidRulerLandscape custom:12", ".AndroidRulerLandscape custom:8" };
		Intent ruler = null;
		for (int i = 0; i < 5; i++) {
			w.findViewById(ids[i]).performClick();
			// Widget clicks start activities from the application.
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(expected[i], it.getComponent().getShortClassName() + " " + it.getDataString());
			if (i == 1)
				ruler = it;
		}
		AndroidRuler a = Robolectric.buildActivity(AndroidRuler.class, ruler).create().get();
		// Message 2 is not queued when the ruler is opened from the widget.
		assertFalse(a.mHandler.hasMessages(2));
		// A plain start does queue message 2.
		assertTrue(Robolectric.buildActivity(AndroidRuler.class).create().get().mHandler.hasMessages(2));
		assertEquals(1, find(a, RulerView.class).size());
	}
}
