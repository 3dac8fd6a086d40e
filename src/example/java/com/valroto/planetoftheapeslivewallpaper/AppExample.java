/*
 * Drives the app under Robolectric with native graphics. It builds MainActivity, lists its
 * buttons, lays the window out at 480x800 and saves a picture of it, then clicks the settings and
 * share buttons and prints what they start. It then builds the ApeLiveWallpaper engine by hand
 * over a BitmapHolder that draws into a 480x800 bitmap. It advances the main looper's clock in
 * steps, saving pictures along the way, sends one touch, and ends by hiding and destroying the
 * engine. The engine calls follow the platform's order: onCreate, onSurfaceChanged, then
 * onVisibilityChanged.
 */
package com.valroto.planetoftheapeslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elsavik.wallpaper.BitmapHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, which stands in for the device: the launcher screen with its
 * buttons, then the live wallpaper on a 480x800 screen for about four seconds with one touch.
 * Pictures go to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppExample {

    /**
     * Every picture is written here, and run creates the folder first because FileOutputStream
     * fails when the folder is missing.
     */
    private static final File OUT = new File("target/example");

    /**
     * The first frame in which the lightning showed, kept as a copy of that frame.
     */
    private Bitmap mLightning;

    private static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File(OUT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    /**
     * Advances the main looper's clock by the given time and runs every message that falls due
     * within it, so the wallpaper's delayed frame posts are drawn without any real waiting.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws IOException {
        OUT.mkdirs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout buttons = activity.findViewById(R.id.buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("Button: " + ((Button) buttons.getChildAt(i)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly 480x800 so it can be drawn into a bitmap
        // of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        save(shot, "screen.png");

        activity.findViewById(R.id.settings).performClick();
        // getNextStartedActivity takes the intent off Robolectric's list of started activities, so
        // each call reports a different start.
        System.out.println("Settings started: " + shadowOf(activity).getNextStartedActivity().getComponent());
        // Clicks the third child of the buttons layout, whose start is printed as the share.
        buttons.getChildAt(2).performClick();
        System.out.println("Share started: " + shadowOf(activity).getNextStartedActivity());

        // The colour at (60, 110) of the lightning drawable. A frame whose pixel at (240, 440) has
        // this colour is taken to show the lightning.
        int lightningColour = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ape_caesar_lightening).getPixel(60, 110);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // A one-element array lets the lambda below count frames, because the locals it captures
        // must be effectively final.
        int[] frames = new int[1];
        WallpaperService.Engine engine = Robolectric.buildService(ApeLiveWallpaper.class).create().get()
                .onCreateEngine();
        android.view.SurfaceHolder holder = BitmapHolder.over(screen, frame -> {
            frames[0]++;
            if (mLightning == null && frame.getPixel(240, 440) == lightningColour) {
                mLightning = frame.copy(Bitmap.Config.ARGB_8888, false);
            }
        });
        // onSurfaceChanged sizes the scene and the buffer but draws nothing while mVisible is
        // false. The frame loop only starts with onVisibilityChanged(true).
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        // The waits add up to 4000 ms (1000, 1500 and 700, then 800 after the touch), which is the
        // four seconds in the frame count printed below.
        run(1000);
        save(screen, "wallpaper-pause.png");
        run(1500);
        save(screen, "wallpaper-reveal.png");
        run(700);
        // A press at the screen's centre at time 0; the engine hands it to the scene before its
        // superclass.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        run(800);
        if (mLightning != null) {
            save(mLightning, "wallpaper-lightning.png");
        } else {
            System.out.println("The lightning did not flash this time");
        }
        System.out.println("Wallpaper frames shown in 4 s: " + frames[0]);
        // Hiding removes the pending frame post before destroy, so no frame runs after the scene
        // is removed.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
