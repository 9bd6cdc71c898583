/*
 * Tests open the compass screen in LEGACY graphics mode, where ShadowCanvas keeps a history of
 * drawn text and a description of each bitmap draw. They feed orientation readings straight into
 * onSensorChanged and check that the heading, the direction word and the dial's rotation follow
 * them. They also count the listeners on the shadow sensor manager, check the word at each sector
 * boundary, and check the message shown when no orientation sensor exists.
 */
package com.dorbetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetra.AndroidRuler;
import com.dorbetra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The compass (custom:16, menu button 5): the dial and readout follow the orientation sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CompassViewTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's sensor manager; tests add sensors to it before launch and count
	 * the listeners registered on it.
	 */
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app
			.getSystemService(Context.SENSOR_SERVICE));
	private AndroidRuler a;

	@Before
	public void installed() {
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		app.getSharedPreferences("AndroidRuler", 0).edit().putBoolean("isfirsttelent", false).commit();
	}

	private CompassView launch() {
		a = Robolectric.buildActivity(AndroidRuler.class,
				new Intent(Intent.ACTION_MAIN, Uri.parse("custom:16"))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = a.findViewById(android.R.id.content);
		return (CompassView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The texts the view draws, then how it drew its bitmaps. */
	private static String drawn(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		v.draw(c);
		ShadowCanvas sc = Shadow.extract(c);
		String s = "";
		for (int i = 0; i < sc.getTextHistoryCount(); i++)
			s += sc.getDrawnTextEvent(i).text + " ";
		return s + sc.getDescription();
	}

	private static void heading(CompassView v, float degree) {
		// Only values[0], the azimuth, is set; pitch and roll stay at zero.
		v.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] { degree, 0, 0 });
	}

	@Test
	public void dialAndReadoutFollowTheHeadingUntilTheScreenIsLeft() {
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		CompassView v = launch();
		// Launching registers exactly one listener.
		assertEquals(1, sensors.getListeners().size());
		String[] words = { "0° North ", "95° East ", "230° South-west " };
		float[] degrees = { 0, 95, 230 };
		for (int i = 0; i < 3; i++) {
			heading(v, degrees[i]);
			String d = drawn(v);
			assertTrue(d, d.startsWith(words[i]));
			// The dial is drawn scaled to 432 x 432 and rotated by minus the heading, so it turns
			// against the phone.
			assertTrue(d, d.contains("compassbk scaled to 432 x 432 with filter true transformed by Matrix[pre=[], set={rotate="
					+ -degrees[i] + " "));
		}
		// Back leaves the screen, and its sensor listener must go with it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void directionWordChangesAtEachSectorBoundary() {
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		CompassView v = launch();
		// Each word covers 45 degrees with the lower bound included: 22.5 and 67.5 already give
		// the next word, 337.5 is back to North, and 359.9 is still North.
		float[] degrees = { 22.4f, 22.5f, 67.5f, 292.4f, 337.4f, 337.5f, 359.9f };
		int[] words = { R.string.North, R.string.North_East, R.string.East, R.string.West,
				R.string.North_West, R.string.North, R.string.North };
		for (int i = 0; i < degrees.length; i++) {
			heading(v, degrees[i]);
			// The readout is the number, a space, then the word, so item 1 of the split is the
			// word.
			assertEquals("at " + degrees[i], app.getString(words[i]), drawn(v).split(" ")[1]);
		}
	}

	@Test
	public void withoutAnOrientationSensorItSaysSo() {
		CompassView v = launch();
		// With no sensor added, the message is the only text, and the bitmap description follows
		// straight after its space.
		assertTrue(drawn(v).startsWith(app.getString(R.string.not_support_compass) + " Bitmap"));
	}
}
