/*
 * Checks the frame order SceneFrames plays in each loop mode, and that a SceneLiveWallpaper engine
 * draws those frames over a background through a size change. Frames are told apart by sampling
 * one middle pixel and looking its colour up in FRAME_COLOURS, so each test compares a string of
 * frame indexes. play calls drawEffect directly on a fresh bitmap per frame. The wallpaper test
 * instead lets the main looper run the engine's queued draws into a BitmapHolder surface.
 */
package com.elsavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.valroto.planetoftheapeslivewallpaper.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneFramesTest {

    /** The middle colours of the three frames played: Caesar, Koba and Rocket. */
    private static final List<Integer> FRAME_COLOURS = Arrays.asList(0xFF8B5A2B, 0xFF961E1E, 0xFF465F8C);

    /** The least a wallpaper adds to SceneFrames. */
    static class Frames extends SceneFrames {
        Frames(Context context) {
            // Sized to the 120 by 200 screen and initialised here, so drawEffect can be called at
            // once without an engine.
            super(context, new int[] { R.drawable.ape_caesar, R.drawable.ape_koba, R.drawable.ape_rocket });
            setSize(120, 200);
            initialiseScene();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
        }

        /**
         * Each draw is sampled on its own, so the first frame must show at once and nothing from
         * an earlier frame may linger.
         */
        @Override
        public boolean fadeInAtStart() {
            return false;
        }

        @Override
        public boolean saveBackgroundForEffect() {
            return false;
        }

        @Override
        public boolean clearBetweenFrames() {
            return true;
        }
    }

    /** A wallpaper playing the frames over a background of the same size. */
    public static class FramesWallpaper extends SceneLiveWallpaper {
        @Override
        protected Scene createScene() {
            Frames frames = new Frames(this);
            // The background matches no frame colour, so it reads as index 0 once the wallpaper
            // test adds one.
            frames.setBackground(R.drawable.ape_4);
            return frames;
        }

        @Override
        protected Bundle getSceneBundle(String scene) {
            return null;
        }
    }

    private final Frames mFrames = new Frames(RuntimeEnvironment.getApplication());

    /** Plays n frames and gives the index of each frame shown. */
    private String play(int n) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < n; i++) {
            Bitmap screen = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
            // A new blank bitmap per call means only this frame's pixels are read; an unmatched
            // colour appends -1, which breaks the expected string.
            mFrames.drawEffect(new Canvas(screen), 200, 120, 40);
            shown.append(FRAME_COLOURS.indexOf(screen.getPixel(60, 110)));
        }
        return shown.toString();
    }

    @Test
    public void reverseLoopPlaysForwardsThenBack() {
        // With three frames, the default reverse loop bounces and shows each end twice: 0 1 2 2 1
        // 0 0 1 2 2 1.
        assertEquals("01221012210", play(11));
    }

    @Test
    public void restartLoopGoesBackToTheFirstFrame() {
        mFrames.setLoopMode(SceneFrames.LOOP_RESTART);
        assertEquals("012012", play(6));
    }

    @Test
    public void playOnceRunsTheFramesOnceThenRestsOnTheFirst() {
        mFrames.setLoopMode(SceneFrames.LOOP_RESTART);
        // After one pass through 0, 1 and 2, the scene rests on frame 0 for every later draw.
        mFrames.playOnce();
        assertEquals("012000", play(6));
    }

    @Test
    public void stopRunsOnToTheFirstFrameAndRestsThere() {
        mFrames.setLoopMode(SceneFrames.LOOP_RESTART);
        assertEquals("01", play(2));
        // Stopping mid-loop lets the current pass run on through frame 2 before resting on frame
        // 0.
        mFrames.stop();
        assertEquals("2000", play(4));
    }

    @Test
    public void aWallpaperPlaysTheFramesOverTheirBackgroundAndThroughARotation() {
        // 0 is the background alone, 1 to 3 the frames over it, seen where the frames' middle is.
        StringBuilder shown = new StringBuilder();
        int[] middle = { 60, 110 };
        SurfaceHolder holder = BitmapHolder.over(Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888),
                screen -> shown.append(FRAME_COLOURS.indexOf(screen.getPixel(middle[0], middle[1])) + 1));
        WallpaperService.Engine engine = Robolectric.buildService(FramesWallpaper.class).create().get().onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200);
        engine.onVisibilityChanged(true);
        // The expected string starts 0123: the background alone, then each frame over it in turn.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 200, 120);
        // After the turn to 200 by 120 the frames' middle sits at (100, 70). The expected tail
        // shows play carrying on across the change, including one draw of the background alone.
        middle[0] = 100;
        middle[1] = 70;
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("012330212", shown.toString());
    }
}
