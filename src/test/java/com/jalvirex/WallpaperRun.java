/*
 * Drives one service and engine through the host's call order and prints the scale, element count,
 * background size and every ninth element's position. It writes PNGs of the portrait frame, the
 * landscape frame and the ad screen into target/. The width and height system properties default
 * to 480 x 800, and landscape swaps them.
 */
package com.jalvirex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for Android, the host that runs the wallpaper: it binds the service, drives its engine
 * through a portrait and a landscape surface, then tears it down as Android does when another
 * wallpaper is chosen. Run it with: mvn -q test -Dtest=WallpaperRun [-Dwidth=480 -Dheight=800]
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

	@Test
	public void run() throws IOException {
		// Integer.getInteger reads system properties, so the -D options set the surface size.
		int width = Integer.getInteger("width", 480), height = Integer.getInteger("height", 800);
		WallpaperActivity service = Robolectric.buildService(WallpaperActivity.class).create().get();
		WallpaperActivity.CubeEngine engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		System.out.println("service created: scale " + service.scale + ", " + engine.elements.size() + " elements");

		// The surface is created once, and each show call then sends a new onSurfaceChanged, as
		// the host does when the screen turns.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		show(service, engine, width, height, "target/wallpaper.png");
		// Width and height are swapped to give the landscape surface.
		show(service, engine, height, width, "target/wallpaper-land.png");

		// Hide, destroy the surface, then destroy the engine, in the order the host uses;
		// onDestroy is what starts Reklama.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		// getNextStartedActivity returns null if onDestroy started nothing, and the run then fails
		// with an exception on the next line.
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("engine destroyed, started " + started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(Reklama.class, started).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Measuring with EXACTLY specs and laying out at 0,0 sizes the decor view to the chosen
		// screen before it is drawn into the bitmap.
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		save(bitmap, "target/reklama.png");
	}

	private void show(WallpaperActivity service, WallpaperActivity.CubeEngine engine, int width, int height, String file) throws IOException {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		// Two seconds of looper time let the draw loop move the elements before the snapshot.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		System.out.println("surface " + width + " x " + height + ": background " + service.bg.getWidth() + " x " + service.bg.getHeight());
		// A step of 9 prints elements 0, 9 and 18 of the 27.
		for (int i = 0; i < engine.elements.size(); i += 9) {
			Elements e = engine.elements.get(i);
			System.out.println("  element " + i + " from (" + e.startX + ", " + e.startY + ") now at (" + e.x + ", " + e.y + ")");
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// drawAll draws onto this canvas directly, apart from the engine's surface.
		engine.drawAll(new Canvas(bitmap));
		save(bitmap, file);
	}

	private static void save(Bitmap bitmap, String file) throws IOException {
		// FileOutputStream throws if target/ does not exist. PNG is lossless, so the quality of
		// 100 is ignored. The stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
