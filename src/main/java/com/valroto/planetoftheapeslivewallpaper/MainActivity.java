/*
 * Gives the shared main-screen activity its layout, the wallpaper service class and the content
 * provider authority, and adds the handler for the ticket-booking button.
 */
package com.valroto.planetoftheapeslivewallpaper;

import android.os.Bundle;
import android.view.View;

import com.elsavik.wallpaper.AbstractMainWallpaperActivity;
import com.elsavik.wallpaper.SceneLiveWallpaper;

/**
 * The launcher screen: set the wallpaper, open its settings, share it or book tickets.
 */
public class MainActivity extends AbstractMainWallpaperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected Class<? extends SceneLiveWallpaper> getWallpaperClass() {
		return ApeLiveWallpaper.class;
	}

	@Override
	protected String getWallpaperProviderAuth() {
		return "com.valroto.planetoftheapeslivewallpaper.provider";
	}

	/**
	 * Has the public View-taking form that android:onClick needs, and opens the URL in
	 * R.string.book_tickets_url through doGotoURL.
	 */
	public void doBookTickets(View v) {
		doGotoURL(v, R.string.book_tickets_url);
	}
}
