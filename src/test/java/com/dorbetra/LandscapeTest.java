/*
 * Tests drive the landscape activity through its intent data "custom:n", answer its camera
 * question, and check the tool views it places in mainLayout. These are the cross ruler's tilt
 * readout, the plumb line drawn from an accelerometer event, and the distant ruler's keypad,
 * aiming order and results. Helpers launch the activity, advance the paused main looper, draw a
 * view into an 800x480 bitmap while recording its text, and build gravity vectors for a tilt.
 * Several tests read private fields (mCamera, hHandler) by reflection, so renaming those fields
 * breaks them.
 */
package com.dorbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetra.view.CameraView;
import com.dorbetra.view.CrossRuler;
import com.dorbetra.view.HeavyVertical;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The landscape tools: cross ruler, plumb line and distant ruler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeTest {

	/**
	 * Standard gravity is the length of every vector that tilt and aim build, so x / G is the sine
	 * of the intended angle.
	 */
	private static final float G = SensorManager.STANDARD_GRAVITY;

	@Before
	public void forgetDistantRuler() {
		// static, so it outlives the activity of the test before
		AndroidRulerLandscape.drView = null;
	}

	/** Starts the activity on view n; answers the camera question with button (or none). */
	private ViewGroup launch(int n, int button) {
		// setup() takes the activity through create, start, resume and visible, so the camera
		// question is already showing when this returns.
		AndroidRulerLandscape a = Robolectric.buildActivity(AndroidRulerLandscape.class,
				new Intent().setData(Uri.parse("custom:" + n))).setup().get();
		// A button of 0 means no dialog is answered or checked, as in the distant ruler tests that
		// launch view 8.
		if (button != 0) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.OpenCameraInfo), shadowOf(d).getMessage().toString());
			// The click posts its work to the main looper; idle(0) runs what is due now, so the
			// chosen layout is in place before mainLayout is read.
			d.getButton(button).performClick();
			idle(0);
		}
		return a.mainLayout;
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every task due by then; 0 runs
	 * only what is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws v into a bitmap, keeping the texts it draws. */
	private static Bitmap draw(View v, final List<String> texts) {
		// 800x480 matches the configured landscape screen at mdpi, so positions in the bitmap are
		// screen pixels.
		Bitmap b = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// The anonymous Canvas records each drawText string in call order and still draws it, so a
		// test can check both the text list and the pixels.
		v.draw(new Canvas(b) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return b;
	}

	private static float[] tilt(double xRad) {
		// Gravity is split between x and y at xRad from upright; for pi/6 this is (0.5 g, about
		// 0.866 g, 0), which the cross ruler reads as 30.0.
		return new float[] { (float) (G * Math.sin(xRad)), (float) (G * Math.cos(xRad)), 0 };
	}

	@Test
	public void crossRulerTurnsWithTiltOverDarkOrCamera() {
		// Declining the camera leaves the ruler alone as child 0, drawn over no preview.
		ViewGroup main = launch(10, AlertDialog.BUTTON_NEUTRAL);
		CrossRuler ruler = (CrossRuler) main.getChildAt(0);
		ruler.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, tilt(Math.PI / 6));
		List<String> texts = new ArrayList<String>();
		draw(ruler, texts);
		assertEquals("[30.0]", texts.toString());

		// Accepting the camera puts the preview at child 0 with the ruler above it as child 1.
		main = launch(10, AlertDialog.BUTTON_POSITIVE);
		CameraView camera = (CameraView) main.getChildAt(0);
		assertTrue(main.getChildAt(1) instanceof CrossRuler);
		SurfaceHolder holder = camera.getHolder();
		// The surface callbacks are called by hand because no real surface is created; preview
		// must be running on the holder once the size is known.
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, 0, 800, 480);
		Camera c = ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(c).isPreviewing());
		assertEquals(holder, shadowOf(c).getPreviewDisplay());
		// Destroying the surface has to leave the opened camera released.
		camera.surfaceDestroyed(holder);
		assertTrue(shadowOf(c).isReleased());
	}

	/**
	 * This is true while the view's private hHandler still queues a message with what 1000, the
	 * redraw that these tests expect to stop on destroy.
	 */
	private static boolean redrawing(View v) {
		return ((Handler) ReflectionHelpers.getField(v, "hHandler")).hasMessages(1000);
	}

	@Test
	public void menuKeyOnlyAsksToQuitAndRedrawsEndWithTheActivity() {
		ActivityController<AndroidRulerLandscape> cross = Robolectric.buildActivity(AndroidRulerLandscape.class,
				new Intent().setData(Uri.parse("custom:10"))).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		View ruler = cross.get().mainLayout.getChildAt(0);
		View decor = cross.get().getWindow().getDecorView();
		// MENU is sent as down then up through the decor view, the way a hardware key reaches the
		// activity.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(0);
		assertEquals(cross.get().getString(R.string.ExitAppInfo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The key only asks: the activity is not finishing, and the ruler keeps redrawing until
		// the controller destroys it.
		assertFalse(cross.get().isFinishing());
		assertTrue(redrawing(ruler));
		cross.pause().stop().destroy();
		assertFalse(redrawing(ruler));

		ActivityController<AndroidRulerLandscape> distant = Robolectric.buildActivity(AndroidRulerLandscape.class,
				new Intent().setData(Uri.parse("custom:8"))).setup();
		ViewGroup dr = (ViewGroup) distant.get().mainLayout.getChildAt(0);
		key(dr, 12); // OK on the stored height: step two
		// In step two the view at child 1 takes sensor readings and its redraw loop must end with
		// the activity.
		View sensor = dr.getChildAt(1);
		assertTrue(redrawing(sensor));
		distant.pause().stop().destroy();
		assertFalse(redrawing(sensor));
	}

	/** A device whose Camera.open() finds no back-facing camera. */
	@Implements(Camera.class)
	public static class NoCamera {
		/**
		 * Shadowing the static open() makes every Camera.open() in a test that uses this shadow
		 * return null.
		 */
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void cameraThatCannotOpenShowsErrorAndTheTool() {
		// Accepting the camera where none opens must still show the tool: a toast gives the error,
		// and the plumb line is the only child.
		ViewGroup main = launch(12, AlertDialog.BUTTON_POSITIVE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.OpenCameraError),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.getChildCount());
		assertTrue(main.getChildAt(0) instanceof HeavyVertical);
	}

	@Test
	public void plumbLineHangsWithGravity() {
		// The accelerometer is added to the shadow manager before launch, so it is present when
		// the view registers for it.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ViewGroup main = launch(12, AlertDialog.BUTTON_NEUTRAL);
		HeavyVertical line = (HeavyVertical) main.getChildAt(0);
		// As the start sends it: the event of a phone held upright, leaning 11.8 degrees to the right
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 2, 9.6f, 0 }).build());
		List<String> texts = new ArrayList<String>();
		Bitmap b = draw(line, texts);
		assertEquals("[11.8\u00b0]", texts.toString());
		// hung from (400, 30); 300 px along the line lies at (339, 324), left of straight down
		assertEquals(0xFFFFD000, b.getPixel(339, 324));
		// The point straight below the hanging point must differ from the line's pixel, since the
		// line leans away from it.
		assertEquals(0xFF131313, b.getPixel(400, 330));

		main = launch(12, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.getChildAt(0) instanceof CameraView);
		assertTrue(main.getChildAt(1) instanceof HeavyVertical);
	}

	// Children of step one: 0 the picture, 1-9 the digits 1-9, 10 the 0, 11 cancel, 12 OK, 13 the height.
	private static void key(ViewGroup dr, int child) {
		// Only ACTION_DOWN is sent, so the keypad keys act on the press alone.
		long t = SystemClock.uptimeMillis();
		dr.getChildAt(child).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// 300 ms lets any delayed work the press posted run before the height is read.
		idle(300);
	}

	/**
	 * Child 13 holds the typed height followed by a space, as the asserted texts show.
	 */
	private static String height(ViewGroup dr) {
		return ((TextView) dr.getChildAt(13)).getText().toString();
	}

	/** A tap on the sensor view, the accelerometer giving the angle asin(x / g). */
	private static void aim(ViewGroup dr, double rad) {
		// Child 1 is both a view and a SensorListener: the reading is fed straight in, then a
		// press on it takes the current angle.
		SensorListener sensor = (SensorListener) dr.getChildAt(1);
		// Only x carries gravity, so asin(x / G) gives rad back: 0.5 rad is 28.6479 degrees and
		// -0.3 rad is -17.1887.
		sensor.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { (float) (G * Math.sin(rad)), 0, 0 });
		long t = SystemClock.uptimeMillis();
		((View) sensor).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void distantRulerMeasuresTheExampleOfItsComment() {
		Context app = RuntimeEnvironment.getApplication();
		// A stored height of 160 is what the keypad shows at launch.
		app.getSharedPreferences("AndroidRuler", Context.MODE_PRIVATE).edit().putFloat("height", 160).commit();
		ViewGroup dr = (ViewGroup) launch(8, 0).getChildAt(0);
		assertEquals("160 ", height(dr));
		// Cancel empties the entry, then the keys 1, 7 and 5 type 175 one digit at a time.
		key(dr, 11);
		key(dr, 1);
		key(dr, 7);
		key(dr, 5);
		assertEquals("175 ", height(dr));
		// OK writes the height as a float under "height" and moves on to step two.
		key(dr, 12);
		assertEquals(175f, app.getSharedPreferences("AndroidRuler", 0).getFloat("height", 0), 0);

		aim(dr, -0.3); // step two wants the bottom, below the eye
		// The refused aim adds no results, and the layout keeps its two children.
		assertEquals(app.getString(R.string.DistantRuler_Action_Error), ShadowToast.getTextOfLatestToast());
		assertEquals(2, dr.getChildCount());
		// Top first at 0.5 rad, then bottom at -0.3 rad, is the order that is accepted.
		aim(dr, 0.5);
		aim(dr, -0.3);
		String labels = ((TextView) dr.getChildAt(0)).getText().toString();
		String values = ((TextView) dr.getChildAt(2)).getText().toString();
		assertTrue(labels, labels.indexOf("Bottom angle") < labels.indexOf("Top angle"));
		// Both angles appear unsigned in degrees, and the last two lines are lengths in metres;
		// each value ends its own line.
		assertEquals("175.0cm\n28.6479°\n17.1887°\n3.0203m\n2.5843m\n", values);

		long t = SystemClock.uptimeMillis();
		// Child 3 of the results restarts the survey, and the keypad it returns to shows the
		// height just stored.
		View resurvey = dr.getChildAt(3);
		resurvey.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		resurvey.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("175 ", height(dr));
	}

	@Test
	public void keypadCapsAt1000AndOkIgnoresZero() {
		ViewGroup dr = (ViewGroup) launch(8, 0).getChildAt(0);
		key(dr, 2); // 1752 passes 1000
		assertEquals("280 ", height(dr));
		// Cancel empties the entry, so OK has zero to store: it does nothing, the keypad keeps its
		// 15 children, and no height is written.
		key(dr, 11);
		key(dr, 12);
		assertEquals(15, dr.getChildCount());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AndroidRuler", 0).contains("height"));
	}
}
