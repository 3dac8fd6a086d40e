package com.valroto.planetoftheapeslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneApeTest {

    /** How wide the ape stands across the middle row. */
    private static int apeWidth(Bitmap screen) {
        int width = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            if (screen.getPixel(x, 400) >>> 24 == 0xFF) {
                width++;
            }
        }
        return width;
    }

    @Test
    public void pausesTwoSecondsThenZoomsInOverOneSecond() {
        SceneApe ape = new SceneApe(RuntimeEnvironment.getApplication());
        ape.setSize(480, 800);
        ape.initialiseScene();
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);

        assertFalse(ape.draw(canvas, 800, 480, 2000));
        assertEquals(0, apeWidth(screen));
        // Halfway, the decelerating zoom is at 0.9375 of the full 480.
        assertFalse(ape.draw(canvas, 800, 480, 500));
        assertEquals(450, apeWidth(screen), 2);
        assertTrue(ape.draw(canvas, 800, 480, 500));
        assertEquals(480, apeWidth(screen));
        assertEquals(10, ape.drawEffect(canvas, 800, 480, 10));
    }

    @Test
    public void rainAlphaBouncesBetweenItsLimits() {
        List<Integer> alphas = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                alphas.add(paint.getAlpha());
            }
        };
        Rain rain = new Rain(RuntimeEnvironment.getApplication(), new RectF(0, 0, 100, 100), 1);
        for (int i = 0; i < 40; i++) {
            rain.draw(canvas);
        }
        assertTrue(alphas.contains(128));
        assertTrue(alphas.contains(10));
        for (int i = 1; i < alphas.size(); i++) {
            int alpha = alphas.get(i);
            assertTrue(alpha >= 10 && alpha <= 128);
            if (alphas.get(i - 1) == 128) {
                assertTrue(alpha < 128);
            } else if (alphas.get(i - 1) == 10) {
                assertTrue(alpha > 10);
            }
        }
    }
}
