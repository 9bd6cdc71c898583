/*
 * Tests run the main activity's measuring screens on a 480x800 portrait display. Helpers shared
 * from AndroidRulerTest set the stored screen size in hundredths of an inch, launch a custom:n
 * screen, find views by class and send touches or keys. Frame is a Canvas that records text
 * baselines and bitmap centres, so checks read where the ruler, protractor, diagonal and level
 * drew things. Calibration tests step World.ScreenSize through SettingView and its repeat thread
 * with real sleeps, then check the stored preference and World.g_CurrentView.
 */
package com.dorbetra.view;

import static com.dorbetra.AndroidRulerTest.find;
import static com.dorbetra.AndroidRulerTest.idle;
import static com.dorbetra.AndroidRulerTest.installed;
import static com.dorbetra.AndroidRulerTest.key;
import static com.dorbetra.AndroidRulerTest.launch;
import static com.dorbetra.AndroidRulerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorbetra.AndroidRuler;
import com.dorbetra.World;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The measuring screens on a 480x800 screen: what they show for a touch or a sensor reading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A frame of the screen: the texts drawn (with their y) and the centres of the bitmaps drawn. */
	static class Frame extends Canvas {
		/**
		 * Keyed by text, so a text drawn twice keeps only its last y.
		 */
		final Map<String, Float> texts = new HashMap<>();
		final List<float[]> bitmaps = new ArrayList<>();

		Frame() {
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Nothing reaches the bitmap; only the baseline y is kept.
			texts.put(text, y);
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			// Only this drawBitmap overload is recorded, as a centre point; other overloads draw
			// normally and leave no entry.
			bitmaps.add(new float[] { left + b.getWidth() / 2f, top + b.getHeight() / 2f });
		}
	}

	static Frame draw(View v) {
		Frame f = new Frame();
		v.draw(f);
		return f;
	}

	static void touchAt(View v, int action, float x, float y) {
		// Down time and event time are both zero; idle runs whatever the touch posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void rulerScalesFromTheStoredSizeAndReadsTheTouchInBothUnits() {
		installed(app, 400);
		RulerView r = find(launch("custom:3"), RulerView.class).get(0);
		draw(r);
		// This reduces to hypot(800, 480) / 4, about 233.2 px per inch for a stored 4.0 inch
		// diagonal.
		double pxPerInch = 800 / (4.0 * 800 / Math.hypot(800, 480));
		// The touch lies one inch below the ruler's zero at 800 / 24 px from the top.
		touchAt(r, MotionEvent.ACTION_DOWN, 240, (float) (800 / 24 + pxPerInch));
		Frame f = draw(r);
		assertTrue(f.texts.containsKey("1.00inch"));
		assertTrue(f.texts.containsKey("2.54cm"));
		// The "1 inch" label is drawn 5 px below its mark, with its y cut to an int.
		assertEquals((int) (800 / 24 + pxPerInch + 5), f.texts.get("1 inch"), 0);
	}

	@Test
	public void arrowsCycleRulerDiagonalRulerAndProtractor() {
		installed(app, 400);
		AndroidRuler a = launch("custom:3");
		// Right taps go from 3 to 5 to 4 and back to 3; left taps go from 3 to 4 to 5 and back to
		// 3.
		int[] expected = { 5, 4, 3, 4, 5, 3 };
		for (int i = 0; i < 6; i++) {
			// The left and right arrows are the first two image buttons on each of the three.
			touch(find(a, ImageButton.class).get(i < 3 ? 1 : 0), MotionEvent.ACTION_UP);
			assertEquals(expected[i], World.g_CurrentView);
		}
	}

	@Test
	public void arrowsFadeOutWhenIdleAndComeBackOnATouch() {
		installed(app, 400);
		RulerView r = find(launch("custom:3"), RulerView.class).get(0);
		// After 6 s without a touch the arrows are hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.INVISIBLE, r.ibRight.getVisibility());
		touch(r, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, r.ibCalibration.getVisibility());
		// Still shown 4 s after the touch but hidden by 6 s, so the timer restarts from the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, r.ibLeft.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, r.ibLeft.getVisibility());
	}

	@Test
	public void protractorShowsTheAngleOfTheTouchedPoint() {
		installed(app, 400);
		ProtractorView p = find(launch("custom:5"), ProtractorView.class).get(0);
		// The centre is drawn at (0, 800 * 9 / 20 + 800 / 20); this point is 30 degrees above it.
		touchAt(p, MotionEvent.ACTION_DOWN, (float) (100 * Math.sqrt(3)), 400 - 100);
		// The readout is 60.00 for this point, which is 90 minus its 30 degrees from the
		// horizontal.
		assertTrue(draw(p).texts.containsKey("(60.00\")"));
	}

	@Test
	public void diagonalRulerReadsAtTheFootOfThePerpendicular() {
		installed(app, 400);
		AndroidRuler a = launch("custom:3");
		touch(find(a, RulerView.class).get(0).ibLeft, MotionEvent.ACTION_UP);
		RulerDiagonalView d = find(a, RulerDiagonalView.class).get(0);
		// The line starts 10 px along the diagonal from the top-left corner: x0 = 4800 / 932.9,
		// about 5.1, and y0 = 8000 / 932.9, about 8.6.
		double len = Math.hypot(800, 480), x0 = 10 * 480 / len, y0 = 10 * 800 / len;
		double dx = 480 - x0, dy = 800 - y0, n = Math.hypot(dx, dy);
		// The foot 400 px below the start is 400 * 4.0 / 800 = 2 inches along; touch 50 px off it.
		double footX = x0 + 400 * dx / dy, footY = y0 + 400;
		// Adding 50 along the unit normal (dy, -dx) / n moves the touch off the line while its
		// projection stays at the foot.
		touchAt(d, MotionEvent.ACTION_DOWN, (float) (footX + 50 * dy / n), (float) (footY - 50 * dx / n));
		Frame f = draw(d);
		assertTrue(f.texts.containsKey("2.00 inch"));
		assertTrue(f.texts.containsKey("5.08 cm"));
	}

	@Test
	public void levelBubbleFollowsTheAccelerometerAndReadingsTheOrientation() {
		installed(app, 400);
		AndroidRuler a = launch("custom:11");
		LevelMachine l = find(a, LevelMachine.class).get(0);
		l.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { SensorManager.GRAVITY_EARTH / 2, 0, 8 });
		l.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] { 0, 12.347f, -5.5f });
		Frame f = null;
		// Drawing many times lets the bubble settle on its target before its position is read.
		for (int i = 0; i < 300; i++)
			f = draw(l);
		// Half of g to the right: the target is a quarter of the 480 px side left of the centre.
		assertEquals(120, f.bitmaps.get(1)[0], 6);
		assertEquals(400, f.bitmaps.get(1)[1], 6);
		// 12.347 is shown as 12.34, so the reading is cut to two decimals, not rounded.
		assertTrue(f.texts.containsKey("12.34\u00b0"));
		assertTrue(f.texts.containsKey("-5.5\u00b0"));
		// back to the menu: the level leaves the window and stops redrawing
		Handler redraw = ReflectionHelpers.getField(l, "hHandler");
		assertTrue(redraw.hasMessages(1000));
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(redraw.hasMessages(1000));
	}

	private static SettingView openCalibration(AndroidRuler a) {
		touch(find(a, RulerView.class).get(0).ibCalibration, MotionEvent.ACTION_UP);
		assertEquals(6, World.g_CurrentView);
		return find(a, SettingView.class).get(0);
	}

	private static void tap(View b) throws InterruptedException {
		touch(b, MotionEvent.ACTION_DOWN);
		touch(b, MotionEvent.ACTION_UP);
		// The repeat thread adds its one step 400 ms after the press.
		Thread.sleep(600);
		idle();
	}

	/**
	 * Child 6 of SettingView is a row with cancel at 0 and OK at 1.
	 */
	private static View button(SettingView s, int okOrCancel) {
		return ((ViewGroup) s.getChildAt(6)).getChildAt(okOrCancel);
	}

	@Test
	public void calibrationStepsByHundredthsAndOkStoresTheSize() throws Exception {
		// 401 hundredths makes World.ScreenSize 4.01 inches.
		installed(app, 401);
		AndroidRuler a = launch("custom:3");
		SettingView s = openCalibration(a);
		// Child 2 steps the size up by 0.01, and child 3 steps it down.
		tap(s.getChildAt(2));
		assertEquals(4.02, World.ScreenSize, 1e-9);
		// OK stores the size in hundredths, 402, and returns to screen 3.
		touch(button(s, 1), MotionEvent.ACTION_UP);
		assertEquals(402, app.getSharedPreferences("AndroidRuler", 0).getInt("screensize", 0));
		assertEquals(3, World.g_CurrentView);

		s = openCalibration(a);
		tap(s.getChildAt(3));
		assertEquals(4.01, World.ScreenSize, 1e-9);
		// Holding for a second repeats the step, so the size grows by more than one hundredth.
		touch(s.getChildAt(2), MotionEvent.ACTION_DOWN);
		Thread.sleep(1000);
		touch(s.getChildAt(2), MotionEvent.ACTION_UP);
		Thread.sleep(600);
		idle();
		assertTrue(World.ScreenSize > 4.015);
		double held = World.ScreenSize;
		// Dragging the arrow strip: 4 px a step, up to grow.
		touchAt(s.getChildAt(1), MotionEvent.ACTION_DOWN, 1, 400);
		touchAt(s.getChildAt(1), MotionEvent.ACTION_MOVE, 1, 360);
		// 40 px up is ten 4 px steps, +0.10; moving 10 px back is 2.5 steps, cut to 2, so 0.02
		// comes off.
		assertEquals(held + 0.10, World.ScreenSize, 1e-9);
		touchAt(s.getChildAt(1), MotionEvent.ACTION_MOVE, 1, 370);
		assertEquals(held + 0.08, World.ScreenSize, 1e-9);
		// a press that the system cancels stops repeating too
		touch(s.getChildAt(2), MotionEvent.ACTION_DOWN);
		touch(s.getChildAt(2), MotionEvent.ACTION_CANCEL);
		Thread.sleep(1000);
		double cancelled = World.ScreenSize;
		Thread.sleep(900);
		assertEquals(cancelled, World.ScreenSize, 0);
	}

	@Test
	public void calibrationStopsAtItsBoundsAndCancelRestores() throws Exception {
		// Each case gives the start in hundredths, the button that would pass the bound, and the
		// opposite button; 20.99 and 0.10 are the bounds.
		int[][] cases = { { 2099, 2, 3 }, { 10, 3, 2 } };
		for (int[] c : cases) {
			installed(app, c[0]);
			SettingView s = openCalibration(launch("custom:3"));
			tap(s.getChildAt(c[1]));
			assertEquals(c[0] / 100.0, World.ScreenSize, 1e-9);
			tap(s.getChildAt(c[2]));
			assertEquals(c[0] / 100.0 + (c[0] == 10 ? 0.01 : -0.01), World.ScreenSize, 1e-9);
			// Cancel restores the size held when calibration opened, and the stored value is left
			// unchanged.
			touch(button(s, 0), MotionEvent.ACTION_UP);
			assertEquals(c[0] / 100.0, World.ScreenSize, 0);
			assertEquals(c[0], app.getSharedPreferences("AndroidRuler", 0).getInt("screensize", 0));
			assertEquals(3, World.g_CurrentView);
		}
	}

	@Test
	public void screenSizeSpinStepsByTenthsAndStopsAtZero() {
		// Steps of 0.1, clamped at zero: 0.15 goes to 0.05, then to 0 and stays there; adding from
		// zero gives 0.1.
		MySpin spin = new MySpin(app, 0.15);
		spin.subBtn.performClick();
		assertEquals(0.05, spin.mScreenSize, 1e-9);
		spin.subBtn.performClick();
		spin.subBtn.performClick();
		assertEquals(0, spin.mScreenSize, 0);
		// The edit field shows the size with one decimal.
		assertEquals("0.0", spin.numEdit.getText().toString());
		spin.addBtn.performClick();
		assertEquals(0.1, spin.mScreenSize, 1e-9);
	}
}
