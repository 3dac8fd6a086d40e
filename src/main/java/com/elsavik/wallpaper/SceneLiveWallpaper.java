/*
 * Engine callbacks drive one Handler-posted frame loop on the main looper. onSurfaceChanged sizes
 * the scene and makes the buffer, and onVisibilityChanged(true) resets the scene and restarts.
 * Each drawFrame removes any pending post before posting the next, so at most one frame is ever
 * queued. Hiding, surface loss and destroy all remove that post.
 */
package com.elsavik.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper service whose engine plays a Scene. Each frame the scene draws until draw returns
 * true; from then on drawEffect draws, and its result is the delay to the next frame. Frames are
 * drawn into a buffer the size of the surface, which keeps its content between frames unless the
 * scene asks for it to be cleared, and the buffer is then shown through the SurfaceHolder.
 */
public abstract class SceneLiveWallpaper extends WallpaperService {

	/** Delay between frames while draw has not yet returned true. */
	private static final long FRAME_DELAY = 40;

	/** A scene that fades in goes from black to full view over this time. */
	private static final long FADE_TIME = 1000;

	/**
	 * Makes the scene this wallpaper plays.
	 */
	protected abstract Scene createScene();

	/**
	 * The Bundle a BundleScene is given for the scene chosen in the settings, which is null when
	 * none has been chosen.
	 */
	protected abstract Bundle getSceneBundle(String scene);

	@Override
	public Engine onCreateEngine() {
		return new SceneEngine();
	}

	protected class SceneEngine extends Engine {

		/**
		 * Frames are posted to the main looper, where the engine callbacks also run, so drawFrame
		 * and the callbacks never overlap.
		 */
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final Runnable mDrawRunner = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		private final Scene mScene = createScene();
		private SurfaceHolder mHolder;
		private Bitmap mBuffer;
		/**
		 * A copy of the buffer from the frame where draw finished, kept only when the scene asks
		 * for it; each effect frame starts from this copy.
		 */
		private Bitmap mBackground;
		private Canvas mBufferCanvas;
		/** The scene chosen in the settings that mScene was last handed. */
		private String mChosen;
		private int mWidth;
		private int mHeight;
		private boolean mVisible;
		/**
		 * False until the scene's draw returns true; it decides whether a frame calls draw or
		 * drawEffect.
		 */
		private boolean mSceneDrawn;
		private long mStartTime;
		/**
		 * Uptime of the previous frame, from which each frame's delta is measured.
		 */
		private long mLastTime;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder = holder;
			mWidth = width;
			mHeight = height;
			// chooseScene comes first so the scene is sized and initialised with the current
			// choice's Bundle.
			chooseScene();
			mScene.setSize(width, height);
			mScene.initialiseScene();
			// A new buffer is made at each size change, and restart then fills it with black.
			mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBufferCanvas = new Canvas(mBuffer);
			restart();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// A scene chosen in the settings since the surface was set up starts afresh.
				if (mBuffer != null && chooseScene()) {
					mScene.initialiseScene();
				}
				mScene.reset();
				restart();
			} else {
				mHandler.removeCallbacks(mDrawRunner);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mScene.onTouchEvent(event);
			super.onTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// With mVisible false, drawFrame returns at once if anything calls it before the
			// surface comes back.
			mVisible = false;
			mHandler.removeCallbacks(mDrawRunner);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			mHandler.removeCallbacks(mDrawRunner);
			mScene.removeScene();
			super.onDestroy();
		}

		/**
		 * Hands a BundleScene the Bundle of the scene chosen in the settings. True when that choice
		 * differs from the one handed before.
		 */
		@SuppressWarnings("deprecation")
		private boolean chooseScene() {
			if (!(mScene instanceof BundleScene)) {
				return false;
			}
			String scene = PreferenceManager.getDefaultSharedPreferences(SceneLiveWallpaper.this)
					.getString(getString(R.string.scene), null);
			// TextUtils.equals treats two nulls as equal, so staying with no choice is not a
			// change, while going from null to "caesar" is.
			boolean changed = !TextUtils.equals(scene, mChosen);
			mChosen = scene;
			((BundleScene) mScene).setBundle(getSceneBundle(scene));
			return changed;
		}

		/**
		 * Starts the scene from its first frame on a black buffer.
		 */
		private void restart() {
			mSceneDrawn = false;
			// Dropping the saved background means drawEffect runs only after draw has returned
			// true again.
			mBackground = null;
			if (mBuffer != null) {
				mBuffer.eraseColor(Color.BLACK);
			}
			// Both times start now, so the first frame's delta is about 0 and the fade starts from
			// full black.
			mStartTime = SystemClock.uptimeMillis();
			mLastTime = mStartTime;
			// Drawn at once rather than posted; this does nothing while hidden, and the next
			// onVisibilityChanged(true) calls restart again.
			drawFrame();
		}

		private void drawFrame() {
			mHandler.removeCallbacks(mDrawRunner);
			if (!mVisible || mBuffer == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			long delta = now - mLastTime;
			mLastTime = now;
			// While the scene is still drawing, frames come every 40 ms. After that, the value
			// drawEffect returns sets the delay.
			long delay = FRAME_DELAY;

			if (mScene.clearBetweenFrames()) {
				mBuffer.eraseColor(Color.BLACK);
			}
			// Each frame starts from an untransformed canvas, as a newly locked surface would.
			mBufferCanvas.save();
			if (!mSceneDrawn) {
				// Height is passed before width here and in drawLast and drawEffect, so keep that
				// order when calling the Scene.
				mSceneDrawn = mScene.draw(mBufferCanvas, mHeight, mWidth, delta);
				if (mSceneDrawn && mScene.saveBackgroundForEffect()) {
					mBackground = mBuffer.copy(Bitmap.Config.ARGB_8888, false);
				}
			} else {
				// With a saved background, each effect frame starts from it. Without one, a scene
				// that clears between frames has its last scene frame redrawn by drawLast, and any
				// other scene keeps whatever the buffer holds.
				if (mBackground != null) {
					mBufferCanvas.drawBitmap(mBackground, 0, 0, null);
				} else if (mScene.clearBetweenFrames()) {
					mScene.drawLast(mBufferCanvas, mHeight, mWidth, delta);
				}
				delay = mScene.drawEffect(mBufferCanvas, mHeight, mWidth, delta);
			}
			mBufferCanvas.restore();

			// No canvas means no surface to show this frame on, so it is skipped.
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				try {
					canvas.drawBitmap(mBuffer, 0, 0, null);
					long shown = now - mStartTime;
					// The black overlay's alpha falls linearly: 250 ms after restart it is 255 *
					// 750 / 1000 = 191, and from 1000 ms it is not drawn.
					if (mScene.fadeInAtStart() && shown < FADE_TIME) {
						canvas.drawColor(Color.argb((int) (255 * (FADE_TIME - shown) / FADE_TIME), 0, 0, 0));
					}
				} finally {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
			// The next frame is posted even when no canvas was available, so drawing carries on
			// once the surface can be locked.
			mHandler.postDelayed(mDrawRunner, delay);
		}
	}
}
