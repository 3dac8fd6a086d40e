package com.elsavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.valroto.planetoftheapeslivewallpaper.R;

import java.lang.ref.SoftReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {

    private final Scene mScene = new SceneFramesTest.Frames(RuntimeEnvironment.getApplication());

    @Test
    public void imagesAreSampledDownToTheSceneButNeverUp() {
        // The placeholder apes are 120x200.
        mScene.setSize(60, 100);
        assertEquals(100, mScene.getScaledImage(R.drawable.ape_koba, false).getHeight());
        mScene.setSize(60, 1000);
        assertEquals(60, mScene.getScaledImage(R.drawable.ape_koba, true).getWidth());
        mScene.setSize(240, 400);
        assertEquals(200, mScene.getScaledImage(R.drawable.ape_koba, false).getHeight());
    }

    @Test
    public void bitmapsLeavingTheCacheAreReusedByTheNextDecodeOfTheirSize() {
        mScene.setSize(60, 100);
        Bitmap koba = mScene.getScaledImage(R.drawable.ape_koba, false);
        mScene.addBitmapToMemoryCache("ape", koba);
        mScene.addBitmapToMemoryCache("ape", Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888));
        assertSame(koba, mScene.getBitmapFromMemCache("ape"));

        mScene.mMemoryCache.evictAll();
        Bitmap rocket = mScene.getScaledImage(R.drawable.ape_rocket, false);
        assertSame(koba, rocket);
        assertEquals(0xFF465F8C, rocket.getPixel(30, 55));
    }

    @Test
    public void immutableBitmapsAreDroppedFromTheReuseSet() {
        mScene.setSize(60, 100);
        mScene.mReusableBitmaps.add(new SoftReference<>(
                Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false)));
        mScene.getScaledImage(R.drawable.ape_koba, false);
        assertTrue(mScene.mReusableBitmaps.isEmpty());
        assertNull(mScene.getBitmapFromReusableSet(mScene.mOptions));
    }
}
