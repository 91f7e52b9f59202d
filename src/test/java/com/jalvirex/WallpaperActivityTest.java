/*
 * Robolectric tests that build a fresh WallpaperActivity service for each test. The engine()
 * helper replays the host's create, surface-created and surface-changed calls in that order, and
 * frames() advances the main looper clock so the posted draw loop runs. The tests check the scale
 * against screen size, element movement over frames and update calls, and pixel colours from
 * drawAll. They also cover turning the screen, teardown with the Reklama launch, and choosing a
 * picture in the settings.
 */
package com.jalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

	// The placeholder pictures' colours.
	static final int PLAVA = 0xFF1A237E, LPLAVA = 0xFF006064, LJUBICASTA = 0xFF4A148C, LLJUBICASTA = 0xFF880E4F, E10 = 0xFFFF1744;

	/**
	 * A field initializer runs for each test instance, so every test starts with a new service.
	 */
	WallpaperActivity service = Robolectric.buildService(WallpaperActivity.class).create().get();
	/**
	 * Holds the last engine that engine() built. On the line that builds e and sporo, sporo is
	 * taken from that second engine, the same one as e.
	 */
	WallpaperActivity.CubeEngine engine;

	WallpaperActivity.CubeEngine engine(int width, int height) {
		engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		return engine;
	}

	/**
	 * Runs every looper task that falls due within ms of simulated time. The draw loop only moves
	 * elements when its posted frames run this way.
	 */
	static void frames(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void startWorksOutScaleAndLoadsPictureAndElements() {
		// Both services run at mdpi, so the second one's scale of 2 comes from the larger 1280 x
		// 800 dp screen, not from density.
		assertEquals(1f, service.scale, 0f);
		// The new qualifiers only affect services built afterwards, so a second service is built
		// to read them.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		assertEquals(2f, Robolectric.buildService(WallpaperActivity.class).create().get().scale, 0f);

		engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		// onCreateEngine alone already holds the 27 elements and the background, before any
		// surface callback.
		assertEquals(27, engine.elements.size());
		assertEquals(PLAVA, service.bg.getPixel(0, 0));
	}

	@Test
	public void drawLoopMovesElementsUpWhileVisible() {
		// Two engines share one service, so hiding the preview must not stop the other engine's
		// loop.
		WallpaperActivity.CubeEngine pregled = engine(480, 800);
		Elements e = engine(480, 800).elements.get(9), sporo = engine.elements.get(2);
		pregled.onVisibilityChanged(true);
		engine.onVisibilityChanged(true);
		pregled.onVisibilityChanged(false); // the picker's preview hides, the home screen's wallpaper goes on
		frames(200);
		// Element 9 starts at y 700 and moves 1 px per frame, so the 11 frames expected in 200 ms
		// give 689.
		assertEquals(700 - 11, e.y, 0f);
		assertEquals(740 - 11 * 0.2f, sporo.y, 0.01f); // speed 0.2 at scale 1
		engine.onVisibilityChanged(false);
		// An offset change while hidden must neither draw nor move anything; y stays at 689.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		frames(200);
		assertEquals(700 - 11, e.y, 0f);
	}

	@Test
	public void elementThatLeavesGoesBackAndOneBelowRisesIntoView() {
		Elements gore = engine(480, 800).elements.get(9), dole = engine.elements.get(26);
		// One 1 px step takes it to -64.5, past the -64 edge, and update is expected to put it
		// back at startY 700 with bioNaEkranu set.
		gore.y = -64 + 0.5f;
		// The canvas is null, so update must move elements without drawing.
		engine.update(null);
		assertEquals(700, gore.y, 0f);
		assertTrue(gore.bioNaEkranu);
		assertEquals(1900, dole.y, 0f);
		assertFalse(dole.bioNaEkranu);

		// The expected 799 is 1101 px below 1900 after 734 updates, 1.5 px each, ending one pixel
		// inside the bottom edge.
		for (int i = 0; i < 734; i++) engine.update(null);
		assertEquals(800 - 1, dole.y, 0f);
		assertTrue(dole.bioNaEkranu);
	}

	@Test
	public void drawAllStretchesBackgroundAndScalesElementsAboutTheirCentre() {
		Bitmap slika = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The background is checked at x 479 to show it is stretched to the full 480 px width.
		engine(480, 800).drawAll(new Canvas(slika));
		assertEquals(PLAVA, slika.getPixel(479, 0));
		// Element 0: a 64 px circle at (100, 600), scale 0.4, so 25.6 px across about (132, 632).
		assertEquals(E10, slika.getPixel(132, 632));
		// y 617 is 15 px above the centre, outside the circle's 12.8 px radius, so only background
		// shows there.
		assertEquals(PLAVA, slika.getPixel(132, 617));
	}

	@Test
	public void turningLoadsLandscapePictureAndMovesStartX() {
		Elements e = engine(480, 800).elements.get(1);
		assertEquals(300, e.startX);
		// The second call with the same size checks that startX stays at 600 rather than shifting
		// again.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(LPLAVA, service.bg.getPixel(0, 0));
		assertEquals(600, e.startX);
		// x follows the new startX, as does x on the return to portrait below.
		assertEquals(600, e.x, 0f);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		assertEquals(PLAVA, service.bg.getPixel(0, 0));
		assertEquals(300, e.x, 0f);
		// An engine created straight in landscape gets the same startX as one that was turned.
		assertEquals(600, engine(800, 480).elements.get(1).startX);
	}

	@Test
	public void teardownStopsLoopFreesBitmapsAndOpensReklama() {
		Elements e = engine(480, 800).elements.get(9);
		// The reference is kept now because onDestroy may null the elements' b fields.
		Bitmap b = engine.elements.get(0).b;
		engine.onVisibilityChanged(true);
		// Destroying the surface while visible must stop the loop; the same engine then draws
		// again on a new surface.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		frames(200);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		frames(200); // a new surface draws the same bitmaps
		// The 12 is one more than the 11 moves of the draw-loop test, so the movement made before
		// the surface was destroyed stays on the same Elements.
		assertEquals(700 - 12, e.y, 0f);

		engine.onDestroy();
		assertTrue(b.isRecycled());
		assertNull(engine.elements.get(26).b);
		frames(200); // a frame still running would fail on the freed bitmaps
		// Services must add FLAG_ACTIVITY_NEW_TASK to start an activity, which the next assertion
		// checks.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Reklama.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Reklama reklama = Robolectric.buildActivity(Reklama.class, i).setup().get();
		ViewGroup sadrzaj = reklama.findViewById(android.R.id.content);
		assertNotNull(((ImageView) sadrzaj.getChildAt(0)).getDrawable());
	}

	@Test
	public void settingsChooseThePictureTheWallpaperDraws() {
		engine(480, 800).onVisibilityChanged(true);
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Item 0 opens the picture list dialog; the looper is idled so the dialog shows before
		// position 1 is clicked.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();

		Bitmap slika = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		engine.drawAll(new Canvas(slika));
		// The new picture shows without a new surface, and the landscape surface below loads its
		// landscape variant.
		assertEquals(LJUBICASTA, slika.getPixel(0, 0));
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(LLJUBICASTA, service.bg.getPixel(0, 0));
	}
}
