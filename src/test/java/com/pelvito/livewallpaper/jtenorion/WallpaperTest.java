/*
 * Checks the engine's board geometry, frame timing, automatic play, touch handling, life-cycle
 * pauses and rotation, all through the host's screen bitmap and the engine's pad switches.
 */
package com.pelvito.livewallpaper.jtenorion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class WallpaperTest {

	private final WallpaperHost host = new WallpaperHost();

	private void assertPad(JTenoriOnWallpaperService.JTenoriOnEngine engine, int x, int y, int gx, int gy) {
		assertEquals(gx, engine.getGrid(x, y).gx);
		assertEquals(gy, engine.getGrid(x, y).gy);
	}

	/** Blanks the screen, lets this much time pass, and tells whether a frame was drawn. */
	private boolean drawsWithin(long millis) {
		// Pixel (26,26) lies inside pad 0, so any frame drawn in the interval leaves it no longer
		// red.
		WallpaperHost.screen.eraseColor(Color.RED);
		host.frames(millis);
		return WallpaperHost.screen.getPixel(26, 26) != Color.RED;
	}

	@Test
	public void drawsTheBoardEvery66Milliseconds() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		assertEquals(160, engine.padSwitches.length);
		for (int gx = 0; gx < 10; gx++) {
			for (int gy = 0; gy < 16; gy++) {
				// Pads start at 6 + 47 * index on each axis. A sample 20 pixels in, for example
				// (120, 73) for column 2 row 1, must map back to that pad; the outline pixel on
				// the pad's left edge must be a purple tone and the centre pixel black.
				assertPad(engine, 6 + 47 * gx + 20, 6 + 47 * gy + 20, gx, gy);
				int outline = WallpaperHost.screen.getPixel(6 + 47 * gx, 6 + 47 * gy + 20);
				assertTrue(Color.red(outline) > 0 && Color.red(outline) == Color.blue(outline));
				assertEquals(Color.BLACK, WallpaperHost.screen.getPixel(6 + 47 * gx + 20, 6 + 47 * gy + 20));
			}
		}
		// x = 478 lies past the tenth column and y = 760 past the sixteenth row, so both miss the
		// board.
		assertNull(engine.getGrid(6 + 47 * 10 + 2, 30));
		assertNull(engine.getGrid(30, 6 + 47 * 16 + 2));
		// start draws once and the next frame is due 66 ms later, so nothing is drawn within 65 ms
		// and a frame is drawn in the 66th.
		assertFalse(drawsWithin(65));
		assertTrue(drawsWithin(1));
	}

	@Test
	public void playsByItselfWithWaves() throws Exception {
		host.start(480, 800);
		// Six frame intervals of automatic play leave six lit pads.
		host.frames(6 * 66);
		String lit = host.lit();
		assertEquals(6, lit.split(" ").length);
		assertTrue(WallpaperHost.coloured() > 0);
		host.frames(2200);
		assertEquals(6, host.lit().split(" ").length);
		assertNotEquals(lit, host.lit());
	}

	@Test
	public void tapTogglesAPadAndItsWave() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		host.tap(30, 30);
		host.frames(300);
		assertTrue(engine.padSwitches[0]);
		assertTrue(WallpaperHost.coloured() > 0);
		host.tap(30, 30);
		host.frames(300);
		assertEquals("", host.lit());
		assertEquals(0, WallpaperHost.coloured());
		// With drawing blocked no frame runs, yet the tap still turns pad 0 back on.
		host.allowDrawing(false);
		host.frames(66);
		host.tap(30, 30);
		assertTrue(engine.padSwitches[0]);
	}

	@Test
	public void touchInAGapChangesNothingAndStopsAutomaticPlay() throws Exception {
		host.start(480, 800);
		host.frames(500);
		String lit = host.lit();
		// x = 50 falls between column 0 and column 1, which starts at 53.
		host.tap(50, 30);
		assertEquals(lit, host.lit());
		host.frames(2000);
		assertEquals(lit, host.lit());
	}

	@Test
	public void dragTogglesEachPadItEntersOnce() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		host.touch(MotionEvent.ACTION_DOWN, 30, 30);
		// The drag crosses rows 0 to 4, whose tops are at 6, 53, 100, 147 and 194. Each pad
		// toggles once however many moves land in it, giving indexes gy * 10 + gx.
		for (int y = 30; y <= 220; y += 5) {
			host.touch(MotionEvent.ACTION_MOVE, 30, y);
		}
		host.touch(MotionEvent.ACTION_UP, 30, 220);
		assertEquals("0 10 20 30 40 ", host.lit());
		host.tap(30, 220);
		assertFalse(engine.padSwitches[40]);
	}

	@Test
	public void hiddenOrDestroyedDrawsNoFramesUntilShownAgain() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		engine.onVisibilityChanged(false);
		assertFalse(drawsWithin(1000));
		engine.onVisibilityChanged(true);
		assertTrue(drawsWithin(66));
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(drawsWithin(1000));
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertFalse(drawsWithin(1000));
	}

	@Test
	public void rotationRebuildsTheBoardAndZeroSizesAreIgnored() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		host.service.onConfigurationChanged(landscape);
		// A zero-sized surface change leaves the old portrait board in place.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 0, 0);
		assertPad(engine, 30, 6 + 47 * 15 + 20, 0, 15);
		host.resize(800, 480);
		assertEquals(160, engine.padSwitches.length);
		// At 800 by 480 the board becomes 16 columns by 10 rows, still 160 pads.
		assertPad(engine, 6 + 47 * 15 + 20, 6 + 47 * 9 + 20, 15, 9);
		assertNull(engine.getGrid(30, 6 + 47 * 10 + 2));
	}
}
