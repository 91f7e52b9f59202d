/*
 * Loads settings.xml into the wallpaper's named shared preferences, so the picture chosen here is
 * the one the wallpaper reads.
 */
package com.jalvirex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens: it chooses the picture (preference
 * optionOne) in the preferences the wallpaper listens to.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, or the preferences would bind to the
		// default file.
		getPreferenceManager().setSharedPreferencesName(WallpaperActivity.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
