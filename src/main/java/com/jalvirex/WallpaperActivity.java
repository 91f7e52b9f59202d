/*
 * Runs an animated live wallpaper: the service derives a size factor from the display, and each
 * engine it creates loads a background named in shared preferences plus twenty-seven Elements,
 * then redraws them 20 ms after each frame while visible. drawFrame paints the background and
 * elements, then calls update, which by each element's flags moves, rotates, scales and fades it
 * and resets or relocates it when it leaves the surface or ends a cycle. Engines share the outer
 * fields bg, width, height, scale, mPrefs and mHandler, so the latest surface or preference change
 * sets them for every engine. onSurfaceChanged swaps in a landscape background and converts start
 * positions when the orientation flips.
 */
package com.jalvirex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperActivity extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * One handler for all engines, bound to the looper of the thread that constructs the service;
	 * each engine posts and removes only its own mDraw on it.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Density factor set in onCreate and read by the engine constructor to size start positions
	 * and speeds; large screens double it.
	 */
	public float scale;
	/**
	 * Current background, replaced on every preference change and every surface change; drawAll
	 * stretches it over the whole canvas.
	 */
	Bitmap bg;
	double inches = 0.0;

	/**
	 * Surface size from the latest onSurfaceChanged, used by update for off-surface tests and
	 * random placement; both stay 0 until the first surface change.
	 */
	int width, height;
	Random randomGenerator;
    BitmapFactory.Options options;
    /**
     * Set by each engine constructor; onSurfaceChanged reads the picture name from it.
     */
    private SharedPreferences mPrefs;
          //Create Shared Preferences Name
    public static String SHARED_PREFS_NAME;
	
	/**
	 * Runs before any engine is built, so SHARED_PREFS_NAME and scale are ready when the
	 * CubeEngine constructor reads them.
	 */
	public void onCreate() {
		super.onCreate();
		SHARED_PREFS_NAME="wp_"+getPackageName();
	    scale = getResources().getDisplayMetrics().density;
	    randomGenerator = new Random();
	    options = new BitmapFactory.Options();
	    options.inPreferredConfig=Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inInputShareable = true;
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		 // Screen size in inches is the pixel diagonal over dots per inch; 1600 by 2560 pixels at
		 // 320 dpi gives about 3019 / 320 = 9.4, so scale is doubled, while 1080 by 1920 at 480
		 // dpi gives about 4.6 and scale stays at the density.
		 double diagonal = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
		 double screenInches = diagonal/dm.densityDpi; //screen size
         if(screenInches > 9){scale*=2;}
	}
	
	/**
	 * Removes the listener that each engine constructor registered on the same preferences file;
	 * engines do not remove it themselves.
	 */
	public void onDestroy() {
		super.onDestroy();
		getSharedPreferences(SHARED_PREFS_NAME , Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Each call builds a new engine with its own elements and bitmaps, while all engines share the
	 * outer fields.
	 */
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}
	
	

	/**
	 * Draws one wallpaper instance: a handler loop calls drawFrame, which paints the surface and
	 * then advances every element with update while the engine is visible.
	 */
	class CubeEngine extends Engine  {

		/**
		 * mPaint is shared by all elements and its alpha is reset before each one is drawn;
		 * mPaintBG draws only the background.
		 */
		private final Paint mPaint = new Paint();
		private final Paint mPaintBG = new Paint();
		int time=120;
		/**
		 * Decides whether drawFrame reposts itself; set by the visibility and offset callbacks and
		 * cleared when the surface is destroyed.
		 */
		private boolean mVisible;
		/**
		 * Whether start positions are currently doubled for landscape; it starts false, so the
		 * first landscape surface doubles them.
		 */
		boolean landscape;
		ArrayList<Elements> elements =  new ArrayList<Elements>();

		/**
		 * Each run draws one frame, and that frame reposts this runnable while the engine is
		 * visible.
		 */
		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		Matrix m= new Matrix();

		/**
		 * Runs when onCreateEngine is called, after the service's onCreate, so scale and
		 * SHARED_PREFS_NAME are already set.
		 */
		CubeEngine() {
			mPaint.setTextSize(72);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);

			mPaintBG.setAntiAlias(true);
			mPaintBG.setFilterBitmap(true);
			mPaintBG.setDither(true);

			// Registering the outer service means later changes to this file reload bg through
			// onSharedPreferenceChanged; the direct call with a null key loads it once now.
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME , Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(WallpaperActivity.this);
			onSharedPreferenceChanged(mPrefs, null);

			String imeSlike =	mPrefs.getString("optionOne", getString(R.string.firstPicture));
	    	int id = getResources().getIdentifier(imeSlike, "drawable", getPackageName());
	    	bg=BitmapFactory.decodeResource(getResources(), id);
			
	    	// Twenty-seven elements are set up in three sets of nine that each reuse drawables e10
	    	// to e18; each decode makes its own bitmap, so repeated drawables are separate
	    	// bitmaps. Every setup call acts on the element just added.
	    	elements.add(new  Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			// Each position is multiplied by scale and rounded to the nearest whole pixel. For
			// example, 100 at scale 1.5 gives 150.5, which becomes 150. Speeds are only scaled, so
			// a speed of 0.2 at scale 1 moves one pixel every five frames.
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.4 * scale), (int)(100 * scale + 0.5f), (int)(600 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.3 * scale), (int)(300 * scale + 0.5f), (int)(640 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.2 * scale), (int)(150 * scale + 0.5f), (int)(740 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.5 * scale), (int)(290 * scale + 0.5f), (int)(610 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.3 * scale), (int)(130 * scale + 0.5f), (int)(730 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e15)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.4 * scale), (int)(280 * scale + 0.5f), (int)(830 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e16)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.5 * scale), (int)(240 * scale + 0.5f), (int)(870 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.3 * scale), (int)(80 * scale + 0.5f), (int)(670 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e18)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.2 * scale), (int)(40 * scale + 0.5f), (int)(650 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.4f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			// The second set uses kretanje speeds of 0.8 to 1.2 times scale and 0.6 as the third
			// scale argument, against 0.2 to 0.5 and 0.4 in the first set.
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, 1 * scale, (int)(200 * scale + 0.5f), (int)(700 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.9 * scale), (int)(50 * scale + 0.5f), (int)(800 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.1 * scale), (int)(250 * scale + 0.5f), (int)(850 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.2 * scale), (int)(270 * scale + 0.5f), (int)(750 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.9 * scale), (int)(220 * scale + 0.5f), (int)(610 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e15)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, 1 * scale, (int)(180 * scale + 0.5f), (int)(810 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e16)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.1 * scale), (int)(20 * scale + 0.5f), (int)(910 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(0.8 * scale), (int)(120 * scale + 0.5f), (int)(910 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e18)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, 1 * scale, (int)(70 * scale + 0.5f), (int)(810 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 0.6f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			// The third set uses speeds of 1.4 to 1.6 times scale, 1.0 as the third scale argument
			// and start y values from 1000 to 1900 times scale.
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.6 * scale), (int)(40 * scale + 0.5f), (int)(1400 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.6 * scale), (int)(300 * scale + 0.5f), (int)(1200 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.4 * scale), (int)(80 * scale + 0.5f), (int)(1300 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.5 * scale), (int)(120 * scale + 0.5f), (int)(1100 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.6 * scale), (int)(160 * scale + 0.5f), (int)(1000 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e15)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.5 * scale), (int)(200 * scale + 0.5f), (int)(1600 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e16)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.6 * scale), (int)(240 * scale + 0.5f), (int)(1400 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.4 * scale), (int)(280 * scale + 0.5f), (int)(1000 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);
			
			elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e18)));
			elements.get( elements.size() - 1 ).randomNastavak(false);
			elements.get( elements.size() - 1 ).kretanje(true, -90, (float)(1.5 * scale), (int)(170 * scale + 0.5f), (int)(1900 * scale + 0.5f), true);
			elements.get( elements.size() - 1 ).alfa(false, 5000, 255, 1);
			elements.get( elements.size() - 1 ).scale(false, 5000, 1.0f, 0);
			elements.get( elements.size() - 1 ).rotacija(false, 2000, 0, false);

	    	// The engine is not visible yet, so this draws once without starting the loop.
	    	drawFrame();

		}


		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// This stops the self-reposting draw loop before the bitmaps are recycled, so no queued
			// frame draws a recycled bitmap.
			mHandler.removeCallbacks(mDraw);
			// Each element's b is recycled and set to null; the null check keeps a repeated pass
			// from recycling it twice.
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).b!=null) {
					elements.get(i).b.recycle();
					elements.get(i).b= null;
				}
			}
			
	    	// Starts the Reklama activity when the engine is destroyed; FLAG_ACTIVITY_NEW_TASK is
	    	// required because the context here is a service, not an activity.
	    	Intent i = new Intent(getApplicationContext(),Reklama.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(i);
	    	
		}

		/**
		 * Becoming visible draws a frame, which restarts the loop because mVisible is already
		 * true; hiding drops the pending frame so nothing draws or updates while hidden.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDraw);
			}
		}

		/**
		 * Picks the background for the new orientation, converts element start positions between
		 * portrait and landscape, and records the surface size that update tests against.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			// The firstPicture string resource supplies the name when the preference is unset.
			String imeSlike =	mPrefs.getString("optionOne", getString(R.string.firstPicture));
			
		    // Wider than tall counts as landscape; a square surface takes the portrait branch.
		    if (width > height) { //orientation

		    	// The landscape background is the preferred drawable name with an l prefix, so
		    	// each picture in the preference is paired with an l-prefixed resource.
		    	int id = getResources().getIdentifier("l"+imeSlike, "drawable", getPackageName());
		    	bg=BitmapFactory.decodeResource(getResources(), id);
		    	  
		    	// The start positions suit portrait. Turning to landscape doubles startX and turning
		    	// back halves it, e.g. 300 becomes 600 and back to 300. A change that keeps the
		    	// orientation leaves it. y is left as it is.
		    	if (!landscape) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX=elements.get(i).startX*2;
						// x is moved to the new start too, so each element restarts its path
						// instead of keeping its old position.
						elements.get(i).x=elements.get(i).startX;
					}
					landscape=true;
		    	}
		    }
		    else
		    {
		    	int id = getResources().getIdentifier(imeSlike, "drawable", getPackageName());
		    	bg=BitmapFactory.decodeResource(getResources(), id);
		    	
		    	if (landscape) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX=elements.get(i).startX/2;
						elements.get(i).x=elements.get(i).startX;
					}
					landscape=false;
		    	}
		    }

			// Written to the outer service, so with two engines alive the last surface change sets
			// the bounds both engines update against.
			WallpaperActivity.this.height = height;
			WallpaperActivity.this.width = width;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			// This stops the draw loop. The bitmaps stay for a new surface, and onDestroy frees them.
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// A scroll of the home screen restarts the draw loop if it had stopped while the
			// wallpaper is shown.
			if (!mVisible && isVisible()) {
				mVisible = true;
				drawFrame();
			}
		}

		/**
		 * Fields only so drawFrame can hand them on; both are reassigned on every frame.
		 */
		SurfaceHolder holder;
		Canvas c;

		/**
		 * Locks the surface, paints the background and elements, posts the canvas, then while
		 * visible advances the state and schedules the next call 20 ms later. Because update runs
		 * after posting, each frame shows the state computed on the previous call.
		 */
		void drawFrame() {
			holder = getSurfaceHolder();
			c = null;
			try {
				c = holder.lockCanvas();
				// lockCanvas returns null when the surface is not ready; drawing is then skipped,
				// but the loop below still continues.
				if (c != null) {
					drawAll (c);
					drawTouchPoint(c);
				}
			} finally {
				// Unlocking in finally posts the canvas even if drawing throws, so the surface is
				// not left locked; an IllegalArgumentException from a surface that went away is
				// only printed.
				try {
					if (c != null) holder.unlockCanvasAndPost(c);
				} catch (java.lang.IllegalArgumentException iae ) {
					iae.printStackTrace();
				}
			}
			// Clearing pending runs first keeps at most one mDraw queued, since drawFrame is also
			// called from the constructor and the visibility and offset callbacks.
			mHandler.removeCallbacks(mDraw);
			if (mVisible) {
				update(c);
				// The delay counts from the end of this frame, so the real period is 20 ms plus
				// drawing time; update's vremenskiPeriod countdown assumes 20 ms per frame.
				mHandler.postDelayed(mDraw, 20);
			}
		}


		/**
		 * Fills a solid color, stretches bg over the whole canvas without keeping its aspect
		 * ratio, then draws every element with its own transform and alpha; the color shows only
		 * where bg has transparent pixels.
		 */
		void drawAll (Canvas c){
			c.save();
			c.drawColor(Color.parseColor("#F772A7"));
			
			c.drawBitmap (bg,
					new Rect (0,0,bg.getWidth(), bg.getHeight()), 
					new Rect (0, 0, c.getWidth(), c.getHeight()), mPaintBG);
			
			for (int i = 0; i < elements.size(); i++) {
				// Scale and rotation pivot on the center of b, then the result is moved by x and
				// y, so x, y is the top-left of the unscaled box; for b of 100 by 100 pixels at
				// scale 0.4 the image covers x+30 to x+70.
				Matrix m = new Matrix();
				m.postScale(elements.get(i).scale, elements.get(i).scale,elements.get(i).b.getWidth()/2, elements.get(i).b.getHeight()/2);
				m.postRotate(elements.get(i).rotacija,elements.get(i).b.getWidth()/2, elements.get(i).b.getHeight()/2);
				m.postTranslate(elements.get(i).x, elements.get(i).y);
				
				// Set on the shared paint right before each draw, so each element's alfa applies
				// only to itself.
				mPaint.setAlpha(elements.get(i).alfa);
				c.drawBitmap(elements.get(i).b,m,mPaint);
			}
			
			c.restore();
		}
		
		void drawTouchPoint (Canvas c){

		}
		
		 /**
		  * Advances every element by one frame. Elements with vremenskaPromena set only jump to
		  * random spots on a timer; the others, by their flags, move along an angle, rotate, and
		  * cycle scale and alfa, and a move off the surface resets them.
		  */
		 public void update (Canvas c) {
			    
				 for (int i = 0; i < elements.size(); i++) {
					 
					if(!elements.get(i).vremenskaPromena){
					 
					 if(elements.get(i).kretanje){
						 // ugao is in degrees; for ugao of -90 the x step is about zero and the y
						 // step is minus brzina, so the element rises brzina pixels per frame, 1.6
						 // pixels at brzina 1.6.
						 float velocityX = (float) Math.cos(elements.get(i).ugao * (Math.PI/180)) * elements.get(i).brzina;
						 float velocityY = (float) Math.sin(elements.get(i).ugao * (Math.PI/180)) * elements.get(i).brzina;
						 
						 elements.get(i).x+=velocityX;
						 elements.get(i).y+=velocityY;
						  
						 // Off the surface means past the right or bottom edge, or more than the
						 // full unscaled width or height of b past the left or top edge, so an
						 // element leaving upward has fully scrolled out before it resets.
						 if ((elements.get(i).x >= width) || (elements.get(i).y >= height) || (elements.get(i).x < 0-elements.get(i).b.getWidth()) || (elements.get(i).y < 0-elements.get(i).b.getHeight()) ) {
							 
							 // bioNaEkranu blocks repeated resets: when the start is itself off
							 // the surface it becomes false and the element keeps moving until it
							 // enters, where the else branch sets it true. With height 800, startY
							 // 1400 and brzina 1.6 it travels (1400 - 800) / 1.6 = 375 frames
							 // before it shows.
							 if (elements.get(i).bioNaEkranu){
								 
								if (elements.get(i).randomNastavak){
									elements.get(i).x = randomGenerator.nextInt((int) (width-(elements.get(i).scale * elements.get(i).b.getWidth())));
									elements.get(i).y = randomGenerator.nextInt((int) (height-(elements.get(i).scale * elements.get(i).b.getHeight())));
									elements.get(i).bioNaEkranu=true;
								}else{
								 elements.get(i).x=elements.get(i).startX;
								 elements.get(i).y=elements.get(i).startY;
								 
								 if ((elements.get(i).x >= width) || (elements.get(i).y >= height) || (elements.get(i).x < 0-elements.get(i).b.getWidth()) || (elements.get(i).y < 0-elements.get(i).b.getHeight()) ) {
									elements.get(i).bioNaEkranu=false;
								}else{elements.get(i).bioNaEkranu=true;}
								}
							 }
							 
							// Rotation, scale and alfa return to their start values on every frame
							// the element is off the surface, not only on the frame it resets.
							elements.get(i).rotacija=elements.get(i).startRotacija;
							elements.get(i).scale=elements.get(i).startScale;
							elements.get(i).alfa=elements.get(i).startAlfa;
						 }else{elements.get(i).bioNaEkranu=true;}
					 }
					 
					 // The angle grows or shrinks by brzinaRotacije each frame with no wrap, so it
					 // keeps counting past 360.
					 if(elements.get(i).rotacijaF){
							if (elements.get(i).smerRotacijePozitivan) {
								elements.get(i).rotacija=elements.get(i).rotacija+elements.get(i).brzinaRotacije;
							}else {elements.get(i).rotacija=elements.get(i).rotacija-elements.get(i).brzinaRotacije;}
										
				     }
					 
					 // Scale bounces between 0 and 1 by brzinaScale per step; scaleType 1 jumps
					 // back to 1 at the bottom so it only shrinks, and scaleType 2 jumps to 0 at
					 // the top so it only grows. With brzinaScale 0.25 and another type, 1 goes
					 // 0.75, 0.5, 0.25, 0 and back up.
					 if(elements.get(i).scaleF){
							if (elements.get(i).scale <= 0) {
								// At scale 0 the element is invisible, so the random jump happens
								// while it cannot be seen.
								if (elements.get(i).randomNastavak){
									elements.get(i).x = randomGenerator.nextInt((int) (width-(elements.get(i).scale * elements.get(i).b.getWidth())));
									elements.get(i).y = randomGenerator.nextInt((int) (height-(elements.get(i).scale * elements.get(i).b.getHeight())));
								}
								
								elements.get(i).scaleTag=true;
								if(elements.get(i).scaleType==1){
									elements.get(i).scaleTag=false;
									elements.get(i).scale=1;
								}
							}else  if (elements.get(i).scale >= 1) {
								elements.get(i).scaleTag=false;
								if(elements.get(i).scaleType==2){
									elements.get(i).scaleTag=true;
									elements.get(i).scale=0;
								}
							}
							
							if (elements.get(i).scaleTag) {
								elements.get(i).scale=elements.get(i).scale+elements.get(i).brzinaScale;
							}else {elements.get(i).scale=elements.get(i).scale-elements.get(i).brzinaScale;}
						}

					 // Alpha bounces between brzinaAlfa and startAlfa minus brzinaAlfa; with
					 // startAlfa 255 and brzinaAlfa 5 it runs 255, 250, 245 down to 5, then
					 // between 5 and 250. alfaType 1 snaps to startAlfa at the bottom and alfaType
					 // 2 snaps to 0 at the top.
					 if(elements.get(i).alfaF){
							if (elements.get(i).alfa <= elements.get(i).brzinaAlfa) {
								if (elements.get(i).randomNastavak){
									elements.get(i).x = randomGenerator.nextInt((int) (width-(elements.get(i).scale * elements.get(i).b.getWidth())));
									elements.get(i).y = randomGenerator.nextInt((int) (height-(elements.get(i).scale * elements.get(i).b.getHeight())));
								}
								
								elements.get(i).alfaTag=true;
								if(elements.get(i).alfaType==1){
									elements.get(i).alfaTag=false;
									elements.get(i).alfa=elements.get(i).startAlfa;
								}
							}else  if (elements.get(i).alfa >= elements.get(i).startAlfa - elements.get(i).brzinaAlfa) {
								elements.get(i).alfaTag=false;
								if(elements.get(i).alfaType==2){
									elements.get(i).alfaTag=true;
									elements.get(i).alfa=0;
								}
							}
							
							if (elements.get(i).alfaTag) {
								elements.get(i).alfa=elements.get(i).alfa+elements.get(i).brzinaAlfa;
							}else {elements.get(i).alfa=elements.get(i).alfa-elements.get(i).brzinaAlfa;}
						}
					 
			 }else{
				 // Timer branch: vremenskiPeriod drops by 20 each frame to match the post delay,
				 // and at 0 or below the element jumps and the counter reloads from
				 // brzinaVremenskePromene; a value of 1000 gives a jump every 50 frames.
				 if (elements.get(i).vremenskiPeriod<=0) {
					 	elements.get(i).x = randomGenerator.nextInt((int) (width-(elements.get(i).scale * elements.get(i).b.getWidth())));
						elements.get(i).y = randomGenerator.nextInt((int) (height-(elements.get(i).scale * elements.get(i).b.getHeight())));
					 elements.get(i).vremenskiPeriod=elements.get(i).brzinaVremenskePromene;}
					elements.get(i).vremenskiPeriod=elements.get(i).vremenskiPeriod-20;
			 }
			 }

		 }

	}
	
	/**
	 * Reloads bg from the optionOne drawable name on any key, including the null key from the
	 * engine constructor, and always picks the portrait resource; the landscape variant comes back
	 * only at the next onSurfaceChanged.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String imeSlike =sharedPreferences.getString("optionOne", getString(R.string.firstPicture));
    	int id = getResources().getIdentifier(imeSlike, "drawable", getPackageName());
    	bg=BitmapFactory.decodeResource(getResources(), id);
    	
	}
}
