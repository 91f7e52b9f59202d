/*
 * Shows the reklama layout. The engine starts this screen with FLAG_ACTIVITY_NEW_TASK when it is
 * destroyed, as the tests check.
 */
package com.jalvirex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad screen that the wallpaper opens when its engine is destroyed. No ad network
 * is reached: the screen shows one placeholder image where the ad would be, and Back closes it.
 */
public class Reklama extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reklama);
	}
}
