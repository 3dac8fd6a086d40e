/*
 * Draws a field of faint blue-white rain streaks onto a canvas, one short line with a small circle
 * at its lower end per drop. The constructor builds a fixed number of drops, each with random
 * length, width, tip radius and fade speed. Every call to draw gives each drop a new random
 * position inside the bounds and steps its alpha, so drops flicker rather than fall.
 */
package com.valroto.planetoftheapeslivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Rain {
    private static final String LOG_TAG = Rain.class.getSimpleName();
    
    private static final int MAX_ALPHA = 128;
    private static final int MIN_ALPHA = 10;

    private Context mContext;
    private RectF mBounds;
    private float mTouchX, mTouchY;
    
    private List<RainDrop> mDrops;
    
    private Paint mWhitePaint;
    
    public Rain(Context context, RectF bounds, int number)
    {
        mContext = context;
        mBounds = bounds;
        
        mTouchX = 0.5f;
        mTouchY = 0.2f;
        
        mDrops = new ArrayList<RainDrop>();
        
        for (int i=0; i<number; i++) {
            RainDrop p = new RainDrop();
            mDrops.add(p);
        }
    }
    
    public void onTouch(float x, float y)
    {
    }
    
    public void draw(Canvas overlay)
    {
        // RainDrop.draw writes alpha and stroke width into this shared paint, so drops must only
        // be drawn through this method, after the paint exists.
        mWhitePaint = new Paint();
        mWhitePaint.setColor(0x997F9CC0);
        mWhitePaint.setStrokeWidth(2);
        mWhitePaint.setAntiAlias(true);

        // The rotation is not undone with save/restore, so it stays on the caller's canvas after
        // this call returns.
        overlay.rotate(20, mBounds.centerX(), mBounds.centerY());
    
        for (RainDrop drop : mDrops) {   
            drop.draw(overlay);
        }
    }
    
    private class RainDrop
    {
        private PointF mLoc;
        private PointF mMove;
        private double mLength;
        private int mAlpha, mAlphaChange;
        private float mWidth, mRadius;
        
        public RainDrop()
        {
            reset();
        }
        
        public void reset()
        {
            // Length is in the range 50 to 150 pixels.
            mLength = (100*Math.random())+50;
            mLoc = new PointF((float)(mBounds.left+(mBounds.width()*Math.random())), mBounds.top);
            mMove = new PointF(0, ((float)mLength*1.5f));
            mWidth = ((float) (5*Math.random()))+1;
            // The alpha step is between 10 and 29 per frame.
            mAlphaChange = ((int)(20*Math.random()))+MIN_ALPHA;
            mAlpha = 0;
            
            mRadius = (float) (5*Math.random());
        }
        
        public void draw(Canvas overlay)
        {
            // Each frame the drop is placed at a new random spot within the bounds
            mLoc = new PointF((float)(mBounds.left+(mBounds.width()*Math.random())), (float)(mBounds.top+(mBounds.height()*Math.random())));
            
            mAlpha+=mAlphaChange;
            // Alpha bounces between the limits: with a step of 10 it climbs to 135, is clamped to
            // 128 and the step becomes -10, then falls to 8, is clamped to 10 and the step flips
            // back.
            if ((mAlpha>=MAX_ALPHA) || (mAlpha<MIN_ALPHA)) {
                mAlphaChange=-mAlphaChange;
                if (mAlpha>=MAX_ALPHA) {
                    mAlpha=MAX_ALPHA;
                } else {
                    mAlpha=MIN_ALPHA;
                }
            }
            mWhitePaint.setAlpha(mAlpha);
            mWhitePaint.setStrokeWidth(mWidth);
            
            // The streak runs straight down from the location, and the circle of up to 5 pixels
            // radius marks its lower end.
            overlay.drawLine(mLoc.x, mLoc.y, mLoc.x, (float)(mLoc.y+mLength), mWhitePaint);
            overlay.drawCircle(mLoc.x, (float)(mLoc.y+mLength), mRadius, mWhitePaint);
        }
    }
}
