/*
 * Shows a full-screen ape image that is revealed by a zoom, then flickers to a lightning version
 * after a touch while rain falls over it. setBundle can choose the two drawables before
 * initialiseScene loads them; without a bundle id, initialiseScene falls back to the Caesar pair.
 * draw runs the reveal: nothing for two seconds, then a one-second eased zoom from 75% to full
 * scale, returning true once finished. drawEffect redraws the image at full scale with the rain
 * overlay, and both methods advance the same mTime counter.
 */
package com.valroto.planetoftheapeslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.elsavik.wallpaper.BundleScene;
import com.elsavik.wallpaper.Scene;

/**
 * Scene used to display an ape (Caesar by default). It zooms in so that the ape reveals
 * itself from the background. Touching the scene causes intermittent lightening.
 *
 */
public class SceneApe extends Scene implements BundleScene {
    private static final String LOG_TAG = SceneApe.class.getSimpleName();
    
    // Resource ids that can be set via a bundle
    public static final String APE_RESOURCE_ID = "SceneApeResourceId";
    /**
     * Bundle keys read by setBundle; each holds a drawable resource id.
     */
    public static final String APE_LIGHT_RESOURCE_ID = "SceneApeLighteningResourceId";

    // Times for each step in the ape reveal - pause, then run through the full transition
    private static final long PAUSETIME = 2000;
    private static final long RUNTIME = 1000;
    /**
     * Period after which drawEffect wraps mTime back to zero.
     */
    private static final long ROCKTIME = 4000;
    
    // Scene coloured/lightning overlays
    protected int mBackgroundId;
    protected int mBackgroundLightId;

    private Bitmap mBackground, mLightBackground;
    private float mBGScale, mBGHeight, mBGWidth;
    
    /**
     * Milliseconds accumulated by both draw and drawEffect, so a reset in one also restarts the
     * timing in the other.
     */
    private long mTime = 0;
    private Interpolator mDInterpol = new DecelerateInterpolator();
    /**
     * Makes the first drawEffect call reset mTime.
     */
    private boolean mFirst = true;
    
    private Rain mRain;
    
    private boolean mTouched = false;
    /**
     * Counts effect frames since the last touch; the flicker stops after 21.
     */
    private int mLightCount = 0;
    
    public SceneApe(Context context) {
        super(context);
        mBGScale = 1;
    }

    @Override
    public void setBundle(Bundle bundle) {
        if (bundle!=null) {
            Log.i(LOG_TAG,"Setting bundle "+bundle);
            mBackgroundId = bundle.getInt(APE_RESOURCE_ID);
            mBackgroundLightId = bundle.getInt(APE_LIGHT_RESOURCE_ID);
        }
    }

    @Override
    public void initialiseScene() {
        // An id of 0 means no drawable was supplied, so the Caesar pair is used.
        if (mBackgroundId==0) {
            mBackgroundId   = R.drawable.ape_caesar;
            mBackgroundLightId = R.drawable.ape_caesar_lightening;
        }
        mBackground = getScaledImage(mBackgroundId, false);
        mBGHeight = mBackground.getHeight();
        mBGWidth = mBackground.getWidth();
        mLightBackground = getBitmapUsingPreviousSettings(mBackgroundLightId);
        // Scales the image to fill the scene height, e.g. a 1280-pixel-high bitmap in a 1920-pixel
        // scene gives 1.5.
        mBGScale = mHeight/mBGHeight;
        
        mTime=0;
        mFirst = true;
    }

    @Override
    public boolean draw(Canvas canvas, int height, int width, long delta) {
        mTime+=delta;
        
        if (mTime>PAUSETIME) {
            // Calculate an interpolation that eases from 0.75 to 1
            float spos = (mTime-PAUSETIME)/((float)RUNTIME);
            spos = mDInterpol.getInterpolation(spos);
            spos = 0.75f+(spos*0.25f);
            if (spos>1f) { spos = 1f; }
            
            Matrix m = new Matrix();
            // The pivot starts 5% of the height above the centre at spos 0.75 and reaches the
            // centre at 1, so the ape rises as it grows.
            m.setTranslate((mWidth/2)-(mBGWidth/2), (mHeight/2)-(mBGHeight/2));
            m.postScale(mBGScale*spos, mBGScale*spos, width/2, (height/2)-(mHeight*0.2f*(1-spos)));
            canvas.drawBitmap(mBackground, m, mPaint);
            
            // Returns false during the pause, when nothing is drawn, and through the zoom.
            if (mTime>=PAUSETIME+RUNTIME) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public long drawEffect(Canvas overlay, int height, int width, long delta) {
        mTime+=delta;
        // Wraps mTime every 4000 ms, which also rewinds the timing draw uses.
        if ((mTime>=(ROCKTIME)) || (mFirst)) {
            mTime=0;
            mFirst = false;
        }
        
        Matrix m = new Matrix();
        m.setTranslate((mWidth/2)-(mBGWidth/2), (mHeight/2)-(mBGHeight/2));
        m.postScale(mBGScale, mBGScale, mWidth/2, mHeight/2);
        // After a touch, each frame has a one-in-four chance of showing the lightning image.
        if (mTouched) {
            mLightCount++;
            if (mLightCount>20) {
                mTouched = false;
            }
            if (Math.random()>0.75) {
                overlay.drawBitmap(mLightBackground, m, mPaint);
            } else {
                overlay.drawBitmap(mBackground, m, mPaint);
            }
        } else {
            overlay.drawBitmap(mBackground, m, mPaint);
        }
        
        // Created lazily with 80 drops, sized to the overlay dimensions of the first call.
        if (mRain==null) {
            RectF r = new RectF(0,0, width, height);
            mRain = new Rain(mContext, r, 80);
        }
        
        mRain.draw(overlay);
        

        return 10;
    }
    
    @Override
    public void onTouchEvent(MotionEvent event) {
        // A new touch restarts the full 21-frame flicker window.
        mTouched = true;
        mLightCount=0;
    }

    @Override
    public boolean saveBackgroundForEffect() {
        return true;
    }

    @Override
    public void reset() {
        mTime=0;
        mFirst = true;
    }

    @Override
    public boolean clearBetweenFrames() {
        return false;
    }

    @Override
    public boolean fadeInAtStart() {
        return false;
    }
}
