/*
 * Builds its screen from R.xml.wallpaper_settings. PreferenceActivity inflates that screen and
 * saves each value itself, so this class has no reading or writing code of its own.
 */
package com.elsavik.wallpaper.provider;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elsavik.wallpaper.R;

/**
 * The wallpaper's settings screen, where the scene is chosen. Choices are kept in the default
 * shared preferences, where SceneLiveWallpaper reads them.
 */
public class WallpaperSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpaper_settings);
	}
}
