package com.dorbetra.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs one activity of the app in Robolectric as the phone would, with the stand-in
 * servers of stubs/ up, plays the steps it is given and saves a PNG of the screen, dialogs
 * included. It holds none of the app's logic. Run through start.sh, which sets these properties:
 * start.activity (class name), start.uri (data URI such as custom:3, or empty), start.png (path),
 * start.steps (';'-separated: "tap X Y", "key BACK|MENU|VOLUME_UP|...", "wait MS",
 * "sensor accelerometer|orientation V0 V1 V2" for a steady reading of that sensor, "png PATH" to save
 * the screen at that point). The phone has a back camera with a flash, an accelerometer and an
 * orientation sensor. While time passes it draws the windows about every 20 ms, gives each shown
 * SurfaceView its surface, hands a previewing camera's preview callback a frame of colour bars
 * about every 100 ms, and prints each toast's text as it shows.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = { Start.PhoneCamera.class, Start.PhoneToast.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    private Activity activity;
    private static long drawn, framed;
    private static final Set<SurfaceView> surfaces = new HashSet<>();
    /** The camera's test picture: eight vertical colour bars, white to black. */
    private static final int[] BARS = { 0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000 };

    /** The phone's camera: keeps each camera that has started its preview, to hand it frames. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        static final Set<Camera> previewing = new LinkedHashSet<>();
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            previewing.add(camera);
        }
    }

    /** The phone's toasts: each one's text goes to the output as it shows. */
    @Implements(Toast.class)
    public static class PhoneToast extends ShadowToast {
        @Implementation
        @Override
        protected void show() {
            super.show();
            System.out.println("toast: " + getTextOfLatestToast());
        }
    }

    @Test
    public void run() throws Exception {
        stubs.AdServerStub.startDefault();
        stubs.TrackServerStub.startDefault();
        String name = System.getProperty("start.activity", "com.dorbetra.AndroidRuler");
        if (name.isEmpty()) name = "com.dorbetra.AndroidRuler";
        if (name.startsWith(".")) name = "com.dorbetra" + name;
        if (name.endsWith("Landscape")) RuntimeEnvironment.setQualifiers("+land");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.dorbetra", name));
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) intent.setData(Uri.parse(uri));
        phone();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(500);
        render();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
                case "wait": idle(Long.parseLong(w[1])); break;
                case "sensor": sensor(w[1].startsWith("acc") ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_ORIENTATION,
                        Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "png": save(w[1]); break;
                default: break;
            }
            render();
        }
        save(System.getProperty("start.png", "screen.png"));
        System.out.println("start: " + name + " " + uri + " -> " + System.getProperty("start.png"));
    }

    /** The hardware that the tools use. */
    private static void phone() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String name : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH }) {
            FeatureInfo f = new FeatureInfo();
            f.name = name;
            shadowOf(pm).addSystemAvailableFeature(f);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /** The same reading many times over, as a phone held still gives it. */
    private static void sensor(int type, float v0, float v1, float v2) throws InterruptedException {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        for (int i = 0; i < 60; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type))
                    .setValues(new float[] { v0, v1, v2 }).setTimestamp(System.nanoTime()).build());
            idle(20);
        }
        idle(300);
    }

    /**
     * Lets ms of real time pass, the main looper's clock keeping pace with it. As on a phone, the
     * windows are drawn about every 20 ms and the camera gives a frame about every 100 ms.
     */
    private static void idle(long ms) throws InterruptedException {
        long start = System.currentTimeMillis(), last = start, now;
        ShadowLooper.idleMainLooper();
        do {
            Thread.sleep(Math.max(1, last + 10 - System.currentTimeMillis()));
            now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (now - drawn >= 20) {
                drawn = now;
                surfaces();
                render();
            }
            if (now - framed >= 100) {
                framed = now;
                frames();
            }
        } while (now - start < ms);
    }

    /**
     * Gives each shown, laid-out SurfaceView of the windows its surface (surfaceCreated, then
     * surfaceChanged with its size), and surfaceDestroyed to each that has left.
     */
    private static void surfaces() {
        Set<SurfaceView> shown = new HashSet<>();
        for (View w : windows()) find(w, shown);
        for (SurfaceView s : new ArrayList<>(surfaces)) {
            if (shown.contains(s)) continue;
            surfaces.remove(s);
            for (SurfaceHolder.Callback c : callbacks(s)) c.surfaceDestroyed(s.getHolder());
        }
        for (SurfaceView s : shown) {
            if (!surfaces.add(s)) continue;
            SurfaceHolder h = s.getHolder();
            ReflectionHelpers.setField(s, "mDrawFinished", true); // so it punches its hole in the window
            for (SurfaceHolder.Callback c : callbacks(s)) c.surfaceCreated(h);
            for (SurfaceHolder.Callback c : callbacks(s)) c.surfaceChanged(h, shadowOf(s).getFakeSurfaceHolder().getRequestedFormat(), s.getWidth(), s.getHeight());
        }
    }

    private static void find(View v, Set<SurfaceView> shown) {
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0) shown.add((SurfaceView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), shown);
        }
    }

    private static ArrayList<SurfaceHolder.Callback> callbacks(SurfaceView s) {
        return new ArrayList<>(shadowOf(s).getFakeSurfaceHolder().getCallbacks());
    }

    /** Hands each previewing camera's preview callback a frame at the preview size that the app set. */
    private static void frames() {
        for (Camera c : new ArrayList<>(PhoneCamera.previewing)) {
            if (shadowOf(c).isReleased()) PhoneCamera.previewing.remove(c);
            else if (shadowOf(c).isPreviewing()) {
                Camera.Size size = c.getParameters().getPreviewSize();
                shadowOf(c).invokePreviewCallback(bars(size.width, size.height));
            }
        }
    }

    /** The test picture as an NV21 frame in BT.601. */
    private static byte[] bars(int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = BARS[x * BARS.length / w], r = c >> 16, g = c >> 8 & 255, b = c & 255;
                frame[y * w + x] = (byte) (16 + (66 * r + 129 * g + 25 * b) / 256);
                if (y % 2 == 0 && x % 2 == 0) {
                    int vu = w * h + y / 2 * w + x;
                    frame[vu] = (byte) (128 + (112 * r - 94 * g - 18 * b) / 256);
                    frame[vu + 1] = (byte) (128 + (-38 * r - 74 * g + 112 * b) / 256);
                }
            }
        }
        return frame;
    }

    /** The windows, bottom to top: the activity's own first, then dialogs in the order shown. */
    private static ArrayList<View> windows() {
        ArrayList<View> views = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        views.sort((a, b) -> Integer.compare(type(a), type(b)));
        return views;
    }

    private static int type(View v) {
        return v.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0;
    }

    private static View top() {
        ArrayList<View> views = windows();
        return views.get(views.size() - 1);
    }

    /** A finger down and up at screen point (x, y), on the topmost window. */
    private void tap(float x, float y) throws InterruptedException {
        View v = top();
        int[] at = place(v);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
        idle(100);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
        idle(300);
    }

    private void key(int code) throws InterruptedException {
        View v = top();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(300);
    }

    /** Where a window's view stands on the screen, from its gravity. */
    private static int[] place(View v) {
        View screen = windows().get(0);
        int sw = screen.getWidth(), sh = screen.getHeight();
        int g = v.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) v.getLayoutParams()).gravity : Gravity.CENTER;
        int x = (sw - v.getWidth()) / 2, y = (sh - v.getHeight()) / 2;
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) x = 0;
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) x = sw - v.getWidth();
        if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) y = 0;
        if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = sh - v.getHeight();
        return new int[] { x, y };
    }

    private static void save(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            render().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Draws every window, bottom to top, dimming behind those that ask for it. A phone draws every
     * frame; so does the start while time passes and after every step, as views may set themselves
     * up or move on in onDraw.
     */
    private static Bitmap render() {
        ArrayList<View> views = windows();
        View screen = views.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View v : views) {
            if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) continue;
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
            }
            int[] at = place(v);
            canvas.save();
            canvas.translate(at[0], at[1]);
            previews(v, canvas);
            canvas.saveLayer(null, null);
            v.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
        return bitmap;
    }

    /** The test picture on each surface of the window that a camera previews on, below the window. */
    private static void previews(View window, Canvas canvas) {
        Paint paint = new Paint();
        for (Camera c : PhoneCamera.previewing) {
            for (SurfaceView s : surfaces) {
                if (s.getRootView() != window || shadowOf(c).isReleased() || !shadowOf(c).isPreviewing()
                        || shadowOf(c).getPreviewDisplay() != s.getHolder()) continue;
                Rect r = new Rect(0, 0, s.getWidth(), s.getHeight());
                ((ViewGroup) window).offsetDescendantRectToMyCoords(s, r);
                for (int i = 0; i < BARS.length; i++) {
                    paint.setColor(0xff000000 | BARS[i]);
                    canvas.drawRect(r.left + r.width() * i / BARS.length, r.top, r.left + r.width() * (i + 1) / BARS.length, r.bottom, paint);
                }
            }
        }
    }
}
