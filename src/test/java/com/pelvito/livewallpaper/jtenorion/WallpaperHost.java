/*
 * Runs the wallpaper engine without a device: a shadowed Surface gives every canvas lock the
 * shared screen bitmap, and the methods here call the engine's life-cycle and touch callbacks in
 * the order a real host would. Time moves only when frames is called, which idles the main looper
 * so the engine's posted redraws run. start must come first, since every other method uses the
 * engine and screen it sets up.
 */
package com.pelvito.livewallpaper.jtenorion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's wallpaper host, which does not run here: it binds JTenoriOnWallpaperService
 * under Robolectric, hands its engine a surface that draws on this host's screen bitmap, drives the
 * engine's life cycle and touches as the host would, and writes what the screen shows as PNG files.
 * Started by the README's start command; the tests use its set-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class WallpaperHost {

	/**
	 * Static because the Surface shadow has no link to a host instance; all hosts in a run share
	 * it, and each resize replaces it.
	 */
	static Bitmap screen;

	/** The engine's surface: its canvas draws on the host's screen; posting shows nothing else. */
	@Implements(Surface.class)
	public static class ScreenSurface {
		@Implementation
		protected Canvas lockCanvas(Rect inOutDirty) {
			// Each lock gets a new canvas on whatever bitmap screen holds at that moment, and the
			// dirty rectangle is ignored, so the whole screen can be drawn.
			return new Canvas(screen);
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	JTenoriOnWallpaperService service;
	JTenoriOnWallpaperService.JTenoriOnEngine engine;
	private long downTime;

	/** Binds the service and shows its engine on a screen of the given size, as the host does. */
	JTenoriOnWallpaperService.JTenoriOnEngine start(int width, int height) throws Exception {
		service = Robolectric.setupService(JTenoriOnWallpaperService.class);
		engine = (JTenoriOnWallpaperService.JTenoriOnEngine) service.onCreateEngine();
		// Drawing is allowed before the surface callbacks, so any lock they cause already gets a
		// canvas.
		allowDrawing(true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		resize(width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The real host allows drawing once it attaches the engine to its window; until then a lock gives no canvas. */
	void allowDrawing(boolean allowed) throws Exception {
		// The flag is a private field of the framework's Engine, reached by reflection; if it is
		// renamed there, this throws NoSuchFieldException.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, allowed);
	}

	/** Gives the engine a screen of a new size. */
	void resize(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
	}

	/** Lets the main looper run the wallpaper's own frames for this long. */
	void frames(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A DOWN records the gesture's start time; later MOVE and UP events reuse it, because all
	 * events of one gesture share a down time.
	 */
	void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(50);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The indexes of the lit pads. */
	String lit() {
		// Indexes are joined with a trailing space, for example pads 0 and 10 give "0 10 "; when
		// no pad is lit the result is the empty string.
		StringBuilder pads = new StringBuilder();
		for (int i = 0; i < engine.padSwitches.length; i++) {
			if (engine.padSwitches[i]) {
				pads.append(i).append(' ');
			}
		}
		return pads.toString();
	}

	/** How many pixels of the screen are neither black nor grey: the coloured waves. */
	static int coloured() {
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		int count = 0;
		for (int pixel : pixels) {
			// Alpha is ignored; any pixel whose red, green and blue differ is counted, so black,
			// white and greys are not.
			if (Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel)) {
				count++;
			}
		}
		return count;
	}

	void save(String name) throws IOException {
		// The path is relative to the working directory, and the folder is created on the first
		// save.
		File file = new File("target/frames", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame: " + file.getAbsolutePath());
	}

	@Test
	public void run() throws Exception {
		// The size property is width x height; for example 800x480 gives width 800 and height 480.
		String[] size = System.getProperty("size", "480x800").split("x");
		start(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		frames(3000);
		save("auto");
		int n = 0;
		// Taps are space-separated x,y pairs. An unset property splits into one empty string,
		// which the isEmpty check skips, and each tap's result is saved as tap1, tap2 and so on.
		for (String point : System.getProperty("taps", "").trim().split("\\s+")) {
			if (!point.isEmpty()) {
				String[] xy = point.split(",");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				frames(500);
				save("tap" + ++n);
			}
		}
	}
}
