/*
 * Tests open the torch screen of the main activity on a portrait device, with the licence and
 * first-run preferences written before launch. They check each control against where it acts: the
 * flashlight button against the camera's flash mode, the no-flash dialog, the screen-light button
 * against the window brightness, and the colour bar against the colour held in Config. launch
 * declares device features before the activity is built, tap sends a down and an up at an offset
 * into a view, and assertImage compares backgrounds by drawable constant state.
 */
package com.dorbetra.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorbetra.AndroidRuler;
import com.dorbetra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The torch screen (custom:15, menu button 3): flashlight, screen light and screen colour. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class TorchViewTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private AndroidRuler a;

	@Before
	public void installed() {
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		app.getSharedPreferences("AndroidRuler", 0).edit().putBoolean("isfirsttelent", false).commit();
	}

	/** The torch screen on a device with these features. */
	private TorchView launch(String... features) {
		// Features are registered before the activity is built, so they are present from the
		// moment it starts.
		for (String name : features) {
			FeatureInfo f = new FeatureInfo();
			f.name = name;
			shadowOf(app.getPackageManager()).addSystemAvailableFeature(f);
		}
		a = Robolectric.buildActivity(AndroidRuler.class,
				new Intent(Intent.ACTION_MAIN, Uri.parse("custom:15"))).setup().get();
		// Runs the work the activity posted during setup, so the torch view is laid out before it
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = a.findViewById(android.R.id.content);
		// The torch view is the first child of the first child of the content frame.
		return (TorchView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** A finger down and up on the screen, dx pixels into the view. */
	private void tap(View v, int dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates are needed because the event goes through the activity, which
		// hit-tests from the decor view; y is the vertical middle of the view.
		float x = at[0] + dx, y = at[1] + v.getHeight() / 2;
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the work posted by the touch run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertImage(int id, View v) {
		// Matching constant states mean both drawables come from the same resource, so this
		// detects which image the button shows.
		assertSame(a.getDrawable(id).getConstantState(), v.getBackground().getConstantState());
	}

	@Test
	public void flashlightButtonTurnsTheFlashToTorchAndBackOff() {
		View button = launch(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH)
				.findViewById(10001);
		tap(button, 80);
		Camera.Parameters flash = Camera.open().getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		assertImage(R.drawable.flashlight_action_bt, button);
		tap(button, 80);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
		assertImage(R.drawable.flashlight_action_up_bt, button);
	}

	@Test
	public void withoutAFlashTheButtonSaysSo() {
		View button = launch(PackageManager.FEATURE_CAMERA).findViewById(10001);
		tap(button, 80);
		// Without FEATURE_CAMERA_FLASH the tap only explains: the static flag in Config stays
		// false, and the button keeps its up image.
		assertEquals(a.getString(R.string.flashlight_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(Config.isIfFlashlightBright());
		assertImage(R.drawable.flashlight_action_up_bt, button);
	}

	@Test
	public void screenLightButtonRaisesTheBrightnessAndBack() {
		View button = launch().findViewById(10002);
		tap(button, 80);
		// 1.0 is the highest brightness override; BRIGHTNESS_OVERRIDE_NONE hands brightness back
		// to the system.
		assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0);
		assertImage(R.drawable.screenlight_action_bt, button);
		tap(button, 80);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				a.getWindow().getAttributes().screenBrightness, 0);
		assertImage(R.drawable.screenlight_action_up_bt, button);
	}

	@Test
	public void touchingTheColourBarSetsTheScreenColour() {
		TorchView t = launch();
		// x 200 of the 400 wide gradient is its seventh colour; the bar hands it on as it draws.
		tap(t.findViewById(10005), 200);
		t.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The chosen colour must reach both the background of view 100007 and the static colour in
		// Config.
		assertEquals(0xFF00FFFF, ((ColorDrawable) t.findViewById(100007).getBackground()).getColor());
		assertEquals(0xFF00FFFF, Config.getmColor());
	}
}
