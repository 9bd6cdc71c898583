/*
 * Tests open the magnifier (view 17) in the landscape activity. They check that a camera preview
 * frame appears magnified in the round lens, that the plus and minus buttons step the factor shown
 * in mTextRotate, and that a camera whose preview display cannot be set is released. They also
 * check that decodeYUV420SP turns a cropped NV21 frame into ARGB. Each test gets a fresh layout
 * from the launch before it, and the surface callbacks are driven by hand through the shadow's
 * fake holder.
 */
package com.dorbetra.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dorbetra.AndroidRulerLandscape;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The magnifier: camera frame in the lens, its factor, and the native NV21 decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnifierTest {

	/**
	 * Child 0 of mainLayout, built again before every test.
	 */
	private MagnifierLayout layout;

	@Before
	public void launch() {
		AndroidRulerLandscape a = Robolectric.buildActivity(AndroidRulerLandscape.class,
				new Intent().setData(Uri.parse("custom:17"))).setup().get();
		layout = (MagnifierLayout) a.mainLayout.getChildAt(0);
	}

	// Children: 0 camera, 1 lens, 2 frame, 3 minus, 4 plus.
	private String tap(int child, int times) {
		// Each tap is a down and an up with the same time; the label is read once after all the
		// taps.
		View button = layout.getChildAt(child);
		for (int i = 0; i < times; i++) {
			long t = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		return layout.mTextRotate.getText();
	}

	@Test
	public void cameraFrameShowsMagnifiedInTheLens() {
		CameraView camera = (CameraView) layout.getChildAt(0);
		SurfaceHolder holder = camera.getHolder();
		// Every callback registered on the fake holder is called, so the view's own listener opens
		// the camera and starts the preview at 800x480.
		for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 800, 480);
		}
		// NV21 size: a full 800x480 Y plane, then V,U pairs for each 2x2 block, width * height * 3
		// / 2 bytes in all.
		byte[] frame = new byte[800 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 800 * 480, (byte) 81); // BT.601 red: Y 81, V 240, U 90
		// The loop starts where the Y plane ends and writes V before U in each pair, the NV21
		// order.
		for (int i = 800 * 480; i < frame.length; i += 2) {
			frame[i] = (byte) 240;
			frame[i + 1] = (byte) 90;
		}
		Camera c = ReflectionHelpers.getField(camera, "mCamera");
		// The shadow passes the frame to the preview callback that the view set, which decodes it
		// for the lens.
		shadowOf(c).invokePreviewCallback(frame);

		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		layout.mMagnifierView.draw(new Canvas(b));
		// The frame is uniform, so every decoded pixel is the same and the lens centre must be
		// near pure red wherever the crop lies.
		int centre = b.getPixel(200, 200);
		assertTrue(Integer.toHexString(centre), Color.red(centre) > 240 && Color.green(centre) < 16
				&& Color.blue(centre) < 16);
		assertEquals(0, b.getPixel(3, 3)); // outside the circle

		// The factor starts at 1.2, and one plus tap adds 0.2.
		assertEquals("1.2X", layout.mTextRotate.getText());
		assertEquals("1.4X", tap(4, 1));
		assertEquals(1.4f, layout.mMagnifierView.getFactor(), 1e-5);
	}

	/** A camera whose preview display cannot be set. */
	@Implements(Camera.class)
	public static class NoDisplayCamera extends ShadowCamera {
		/**
		 * Static, so the test can reach the failed camera after the view has dropped its own
		 * reference.
		 */
		static Camera last;
		@RealObject
		private Camera camera;

		@Implementation
		@Override
		protected void setPreviewDisplay(SurfaceHolder holder) {
			last = camera;
			// IOException is checked and this override cannot declare it, so raise throws it
			// without the compiler's check.
			MagnifierTest.<RuntimeException>raise(new IOException("no surface"));
		}
	}

	/**
	 * The cast to E is erased at run time, so any Throwable leaves a method whose caller chose
	 * RuntimeException for E.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void raise(Throwable t) throws E {
		throw (E) t;
	}

	@Test
	@Config(shadows = NoDisplayCamera.class)
	public void cameraWithoutADisplayIsGivenBack() {
		CameraView camera = (CameraView) layout.getChildAt(0);
		SurfaceHolder holder = camera.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 800, 480);
		}
		// After the failure the camera must be released and mCamera cleared to null.
		assertTrue(shadowOf(NoDisplayCamera.last).isReleased());
		assertNull(ReflectionHelpers.getField(camera, "mCamera"));
	}

	@Test
	public void factorStaysBetween1And3point2() {
		// Fifteen plus taps from 1.2 would reach 4.2, and fifteen minus taps would go below 1.0;
		// the label stops at each end.
		assertEquals("3.2X", tap(4, 15));
		assertEquals("1.0X", tap(3, 15));
	}

	/** 4x4 frame, its 2x2 chroma blocks red, green / blue, black; the crop [1,3) x [1,3). */
	@Test
	public void decoderTurnsTheCropIntoArgbRowByRow() {
		// One luma value per 2x2 block, in the block order the comment above gives.
		byte[] y = { 81, (byte) 145, 41, 16 };
		byte[] vu = { (byte) 240, 90, 34, 54, 110, (byte) 240, (byte) 128, (byte) 128 };
		byte[] frame = new byte[24];
		for (int i = 0; i < 16; i++) {
			// i / 8 picks the block row and i % 4 / 2 the block column: i = 5 (row 1, column 1)
			// takes y[0], and i = 10 (row 2, column 2) takes y[3].
			frame[i] = y[i / 8 * 2 + i % 4 / 2];
		}
		// The VU plane follows at offset 16, with one V,U pair per block, in rows of two.
		System.arraycopy(vu, 0, frame, 16, 8);
		int[] rgb = new int[4];
		new MagnifierView(new MagnifierLayout(RuntimeEnvironment.getApplication(), 800, 480), 800, 480)
				.decodeYUV420SP(rgb, frame, 4, 4, 1, 3, 1, 3);
		int[] want = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK };
		for (int i = 0; i < 4; i++) {
			String at = "pixel " + i + ": " + Integer.toHexString(rgb[i]);
			assertEquals(at, 0xff, Color.alpha(rgb[i]));
			// A tolerance of 2 per channel allows for rounding in the conversion.
			assertEquals(at, Color.red(want[i]), Color.red(rgb[i]), 2);
			assertEquals(at, Color.green(want[i]), Color.green(rgb[i]), 2);
			assertEquals(at, Color.blue(want[i]), Color.blue(rgb[i]), 2);
		}
	}
}
