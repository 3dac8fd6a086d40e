package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.lang.ref.SoftReference;

/**
 * Plays a sequence of drawable frames, with an optional centred background underneath. Each frame
 * is decoded on every draw, into the bitmap of the frame before when the sizes match.
 */
public abstract class SceneFrames extends Scene {

	public static final int LOOP_RESTART = 1;
	public static final int LOOP_REVERSE = 2;

	// Frame Animation properties
	public static final String PROP_FRAMES = "frames";
	public static final String PROP_FRAME_RATE = "frame_rate";
	public static final String PROP_LOOP_MODE = "loop_mode";
	public static final String PROP_BACKGROUND_FILL = "background_fill";
	public static final String PROP_FRAME_X = "frame_offset_x";
	public static final String PROP_FRAME_Y = "frame_offset_y";

	public static final String FRAME_CACHE_PREFIX = "framecache_";

	protected int mFrameHeight;
	protected int mFrameWidth;

	protected float mFrmX;
	protected float mFrmY;

	// Current frame
	private int mFrame = 0;

	// Frame animation properties
	private int mDirection = 1;
	private int mLoopMode = LOOP_REVERSE;
	private int[] mFrames;

	// Scaling
	protected float mBGScaleX = 1;
	protected float mBGScaleY = 1;
	protected float mFrameScaleX = 1;
	protected float mFrameScaleY = 1;

	// Animating properties
	private boolean mPlaying = true;
	private boolean mPlayOnce = false;

	private boolean mBackgroundFill = false;
	private Matrix mFrameMatrix = null;

	private int mBackgroundDrawable;

	public SceneFrames(Context context, int[] frames) {
		super(context);

		this.mFrames = frames;

	}

	@Override
	public void reset() {
		mFrame = 0;
		mDirection = 1;
	}

	/**
	 * Set the loop mode
	 * 
	 * @param mode
	 */
	public void setLoopMode(int mode) {
		this.mLoopMode = mode;
	}

	public void setPlaying(boolean playing) {
		this.mPlaying = playing;
	}

	public void setBackground(int bgDrawable) {
		mBackgroundDrawable = bgDrawable;
	}

	public void setBackgroundFill(boolean fill) {
		mBackgroundFill = fill;
	}

	protected int getFrameWidth() {
		return mFrameWidth;
	}

	protected int getFrameHeight() {
		return mFrameHeight;
	}

	protected void setFrameScale(float frameScaleX, float frameScaleY) {

		mFrameScaleX = frameScaleX;
		mFrameScaleY = frameScaleY;
		mFrameMatrix = null;

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.elsavik.wallpaper.Scene#drawLast(android.graphics.Canvas, int,
	 * int, long)
	 */
	@Override
	public void drawLast(Canvas canvas, int height, int width, long gameTime) {

		// if a background was specified then add to canvas
		if (mBackgroundDrawable > 0) {

			// The background is decoded, drawn and recycled on every drawLast call, scaled down to
			// the screen width.
			Bitmap background = getScaledImage(mBackgroundDrawable, true);

			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();

			// Calculate position to keep background in the centre of the
			// screen
			Matrix m = new Matrix();
			// Uses integer halves. With a screen 720 wide and a background 1000 wide, x = 360 -
			// 500 = -140.
			m.setTranslate(width / 2 - bgWidth / 2, height / 2 - bgHeight / 2);

			// Only stretches a background that is smaller on either axis. Each axis scales on its
			// own, so 600x1000 on 720x1280 gives 1.2 by 1.28 and the aspect ratio changes.
			if (mBackgroundFill && (bgWidth < width || bgHeight < height)) {
				mBGScaleX = (float) width / bgWidth;
				mBGScaleY = (float) height / bgHeight;
				m.postScale(mBGScaleX, mBGScaleY, width / 2, height / 2);
			}

			canvas.drawBitmap(background, m, mPaint);

			background.recycle();
		}

	}

	@Override
	public boolean draw(Canvas canvas, int height, int width, long gameTime) {
		drawLast(canvas, height, width, gameTime);
		return true;
	}

	@Override
	public long drawEffect(Canvas overlay, int height, int width, long gameTime) {
		this.doDraw(overlay, height, width, gameTime);
		return 0;
	}

	protected float getXPos(int frameWidth, int frameHeight, int width,
			int height) {
		// Default is centre
		float xpos = width / 2.0f - frameWidth / 2.0f;
		return xpos;
	}

	protected float getYPos(int frameWidth, int frameHeight, int width,
			int height) {
		// Default is centre
		float ypos = height / 2.0f - frameHeight / 2.0f;
		return ypos;
	}

	/**
	 * Stops drawing the Frames
	 */
	public void stop() {
		this.mPlaying = false;
	}

	/**
	 * Resumes drawing the Frames after a stop
	 */
	public void play() {
		this.mPlaying = true;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	/**
	 * Plays the Frames once only and stops.
	 */
	public void playOnce() {
		this.mPlayOnce = true;
		this.mPlaying = false;
	}

	/**
	 * 
	 * @return true if it's playing once and then stopping
	 */
	public boolean isPlayingOnce() {
		return mPlayOnce;
	}

	public RectF getFrameBounds() {
		RectF r = new RectF(mFrmX, mFrmY, mFrmX + mFrameWidth, mFrmY
				+ mFrameHeight);
		return r;
	}

	public void doDraw(Canvas overlay, int height, int width,
			long gameTime) {
		// While away from frame 0, the animation keeps advancing even when stopped. A stop
		// therefore lets the sequence run back to frame 0, and only then does the static frame 0
		// show.
		if (mPlaying || mPlayOnce || mFrame > 0) {

			drawFrame(overlay, height, width, mFrame);

			// Incrment current mFrame
			mFrame += mDirection;

			// In reverse mode, five frames play as 0,1,2,3,4,4,3,2,1,0, then repeat. In restart
			// mode the index returns to 0, the direction stays forward, and play-once ends.
			if (mFrame >= mFrames.length) {
				if (mLoopMode == LOOP_REVERSE) {
					// Reverse mFrames and animate
					mDirection = -mDirection;
					mFrame = mFrames.length - 1;
				} else {
					// Stop and reset back to start
					mFrame = 0;
					this.mPlayOnce = false;
				}
			} else if (mFrame <= 0) {
				// Reverse mFrames and animate
				mDirection = -mDirection;
				mFrame = 0;
				this.mPlayOnce = false;
			}
		} else {
			// Not playing, draw first frame so there is something visible
			drawFrame(overlay, height, width, 0);
		}
	}

	private void drawFrame(Canvas overlay, int height, int width, int frameNo) {
		Bitmap bmp = this.getBitmapUsingPreviousSettings(mFrames[frameNo]);

		mFrmX = getXPos(mFrameWidth, mFrameHeight, width, height);
		mFrmY = getYPos(mFrameWidth, mFrameHeight, width, height);

		// Try and keep the same matrix for efficiency, until the scale or the scene's size changes
		if (mFrameMatrix == null) {
			mFrameMatrix = getFrameMatrix();
		}

		overlay.drawBitmap(bmp, mFrameMatrix, mPaint);

		mReusableBitmaps.add(new SoftReference<Bitmap>(bmp));
	}

	/**
	 * Calculates the matrix for display in the current environment
	 * @return the frame position and scaling matrix
	 */
	protected Matrix getFrameMatrix() {
		Matrix m = new Matrix();
		m.setTranslate(mFrmX, mFrmY);

		// Scaling
		if (mFrameScaleX != 1.0f || mFrameScaleY != 1.0f) {
			// The pivot is the size from setSize, not the width and height passed to draw.
			m.postScale(mFrameScaleX, mFrameScaleY, mWidth / 2.0f,
					mHeight / 2.0f);
		}

		return m;
	}

	@Override
	public void initialiseScene() {
		// Frame size comes from the first frame scaled to the screen width, and every frame is
		// positioned with it.
		Bitmap frm = getScaledImage(mFrames[0], true);
		mFrameWidth = frm.getWidth();
		mFrameHeight = frm.getHeight();
		frm.recycle();
		mFrameMatrix = null;
	}
}
