/*
 * Base activity for a wallpaper's launcher screen, whose view handlers set the wallpaper, open
 * settings, share, or open a web page, reporting analytics events along the way. Setting the
 * wallpaper and opening settings both first try an external player service found by intent action.
 * Only when that attempt fails does the activity fall back to the system live-wallpaper intents or
 * the local WallpaperSettings screen. Subclasses supply the wallpaper service class and the
 * content-provider authority handed to the player.
 */
package com.elsavik.wallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.elsavik.wallpaper.provider.WallpaperSettings;

public abstract class AbstractMainWallpaperActivity extends Activity {

	private static final String LOG_TAG = AbstractMainWallpaperActivity.class
			.getSimpleName();

	protected Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		GoogleAnalytics ga=GoogleAnalytics.getInstance(this);
		// Tracker built from the tracking id resource; dispatchAnalytics replaces it with the
		// default tracker if this leaves it null.
		mTracker=ga.getTracker(getString(R.string.ga_trackingId));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	
	/**
	 * Sends an analytics event built from the given string resources.
	 */
	protected void dispatchAnalytics(int category_res_id, int action_res_id,
			int label_res_id) {
		
		// Lazy fallback in case onCreate produced no tracker; if the default tracker is also null,
		// the event is dropped without error.
		if(mTracker==null) {
			GoogleAnalytics ga=GoogleAnalytics.getInstance(this);
			mTracker=ga.getDefaultTracker();
		}
		
		if (mTracker != null) {
			String category = getString(category_res_id);
			String action = getString(action_res_id);
			String label = getString(label_res_id);

			mTracker.sendEvent(category, action, label, 0L);
			
			// Forces queued hits to be sent now rather than at the next periodic dispatch.
			GAServiceManager.getInstance().dispatch();
		}
	}

	/* Launches the wallpaper setup action */
	public void doSetWallpaper(View v) {

		/* If we can start the TMF player then do that */
		if (!doStartViaWallpaperPlayer(v)) {

			try {

				Intent intent = new Intent();

				// On API 16 and later, CHANGE_LIVE_WALLPAPER with the component extra opens this
				// wallpaper directly; older versions only offer the generic chooser, so a guidance
				// toast is shown instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					quickSetWallpaper(intent);
				} else {
					intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					Toast.makeText(this, R.string.set_wallpaper_toast,
							Toast.LENGTH_LONG).show();
				}
				
				startActivity(intent);
			} catch (Exception e) {

				String failWallpaper = getString(R.string.fail_wallpaper_toast);
				Toast toast = Toast.makeText(this, failWallpaper,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
		
		// The install event is sent whatever path was taken, including when both the player and
		// the system intent failed.
		dispatchAnalytics(R.string.analytics_catgeory, R.string.analytics_event_install, R.string.analytics_label);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void quickSetWallpaper(Intent intent) {
		intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
				new ComponentName(this, getWallpaperClass()));
		String auto = getString(R.string.set_wallpaper_toast_auto);
		// An empty resource string suppresses the toast.
		if(!auto.equalsIgnoreCase("")) {
			Toast toast = Toast.makeText(this, auto,
					Toast.LENGTH_LONG);
			
			toast.show();
		}
	}

	public boolean doStartViaWallpaperPlayer(View v) {

		boolean res = false;
		Intent playWallpaper = new Intent(
				"com.elsavik.wallpaper.ACTION_PLAY_WALLPAPER");

		// This only checks that some service handles the play action; the setup activity is
		// started with a different action, so startActivity can still throw and is caught below.
		ResolveInfo info = getPackageManager().resolveService(playWallpaper, 0);

		if (info != null) {
			try {
				Intent setupWallpaper = new Intent(
						"com.elsavik.wallpaper.ACTION_SETUP_WALLPAPER");

				setupWallpaper.putExtra("com.elsavik.wallpaper.AUTHORITY",
						getWallpaperProviderAuth());

				startActivity(setupWallpaper);
				/*
				 * Only want to do this if we successfuly started, other wise we
				 * want to continue and show the wallpaper
				 */
				finish();

				// True tells callers the player took over and this activity is finishing, so they
				// skip their own fallback.
				res = true;
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to start TMF setup", e);
			}
		}

		return res;
	}

	protected abstract Class<? extends SceneLiveWallpaper> getWallpaperClass();

	/*
	 * Authority of the wallpaper's content provider, passed to the player
	 * setup.
	 */
	protected abstract String getWallpaperProviderAuth();

	public void doSettings(View v) {
		// When the player takes over, this activity has already finished and the local settings
		// screen is not opened.
		if (!doStartViaWallpaperPlayer(v)) {
			Intent intent = new Intent();
			intent.setClassName(this, WallpaperSettings.class.getName());
			startActivity(intent);
		}
	}

	protected void doGotoURL(View v, int url_resource) {
		String url = getString(url_resource);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		
		// Sent only after startActivity returns normally.
		dispatchAnalytics(R.string.analytics_catgeory, R.string.analytics_event_website, R.string.analytics_label);
	}

	public void doShare(View view) {

		String title = getString(R.string.share_title);
		String sub = getString(R.string.share_subject);
		String text = getString(R.string.share_text);
		String share_url = getString(R.string.share_url);

		startShareIntent(title, sub, text, share_url);
	}

	protected void startShareIntent(String title, String sub, String text,
			String share_url) {
		// send text in an intent...
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		// The URL is appended after a space, so text "Look" with URL "u" becomes "Look u".
		text += " " + share_url;

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		// The chooser is shown each time, titled with the share_title string.
		startActivity(Intent.createChooser(shareIntent, title));
		
		dispatchAnalytics(R.string.analytics_catgeory, R.string.analytics_event_share, R.string.analytics_label);
	}
}
