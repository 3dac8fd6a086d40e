package com.valroto.planetoftheapeslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elsavik.wallpaper.BitmapHolder;
import com.elsavik.wallpaper.provider.WallpaperSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApeLiveWallpaperTest {

    // The placeholder apes' colours, and Caesar's brighter lightning image.
    static final int CAESAR = 0xFF8B5A2B;
    static final int CAESAR_LIGHT = 0xFFD0BDAA;
    static final int KOBA = 0xFF961E1E;

    private final Bitmap mScreen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    /** The pixel at the ape's middle in each frame shown. */
    private final List<Integer> mFrames = new ArrayList<>();
    private WallpaperService.Engine mEngine;

    private final SurfaceHolder mHolder = BitmapHolder.over(mScreen, screen -> mFrames.add(screen.getPixel(240, 440)));

    private void start() {
        start(mHolder);
    }

    private void start(SurfaceHolder holder) {
        ApeLiveWallpaper service = Robolectric.buildService(ApeLiveWallpaper.class).create().get();
        mEngine = service.onCreateEngine();
        mEngine.onCreate(holder);
        mEngine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        mEngine.onVisibilityChanged(true);
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int last() {
        return mFrames.get(mFrames.size() - 1);
    }

    @Test
    public void pausesInBlackRevealsTheApeThenRainsAndLightensOnTouch() {
        start();
        run(1900);
        assertEquals(Color.BLACK, last());
        run(400);
        assertEquals(CAESAR, last());

        // From 3000 ms drawEffect draws, asking for a frame every 10 ms.
        run(800);
        int before = mFrames.size();
        run(1000);
        assertEquals(100, mFrames.size() - before, 2);
        assertFalse(mFrames.contains(CAESAR_LIGHT));
        int rain = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 800; y++) {
                int p = mScreen.getPixel(x, y);
                if (p != CAESAR && p != 0xFF101010) {
                    rain++;
                }
            }
        }
        assertTrue(rain > 1000);

        for (int i = 0; i < 10; i++) {
            mEngine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
            run(100);
        }
        assertTrue(mFrames.contains(CAESAR_LIGHT));

        mEngine.onVisibilityChanged(false);
        int hidden = mFrames.size();
        run(1000);
        assertEquals(hidden, mFrames.size());

        mEngine.onVisibilityChanged(true);
        assertEquals(Color.BLACK, last());

        mEngine.onDestroy();
        int destroyed = mFrames.size();
        run(1000);
        assertEquals(destroyed, mFrames.size());
    }

    @Test
    public void framesWithoutACanvasAreSkipped() {
        start(BitmapHolder.over(null, screen -> mFrames.add(0)));
        run(500);
        assertTrue(mFrames.isEmpty());
        mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, 480, 800);
        run(2500);
        assertEquals(CAESAR, last());
    }

    @Test
    public void theApeChosenInTheSettingsIsDrawnWhenTheWallpaperIsNextShown() {
        start();
        run(2500);
        assertEquals(CAESAR, last());
        mEngine.onVisibilityChanged(false);

        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        @SuppressWarnings("deprecation")
        ListPreference scene = (ListPreference) settings.findPreference("scene");
        scene.setValue("koba");
        mEngine.onVisibilityChanged(true);
        run(1900);
        assertEquals(Color.BLACK, last());
        run(400);
        assertEquals(KOBA, last());
    }
}
