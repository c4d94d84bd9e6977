/*
 * Clicks rows of the settings activity and checks how a running engine's drawing changes, and that
 * the last row opens a store search.
 */
package com.pelvito.livewallpaper.jtenorion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class SettingsTest {

	private final WallpaperHost host = new WallpaperHost();
	private final JTenoriOnSettings settings = Robolectric.setupActivity(JTenoriOnSettings.class);
	private final ListView list = settings.getListView();

	/**
	 * Finds rows by comparing each preference's title with the given string resource and clicks
	 * every match; a title with no row clicks nothing, so a wrong id only shows up as a failed
	 * assertion later.
	 */
	private void click(int title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (settings.getString(title).equals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	@Test
	public void switchesChangeWhatTheWallpaperDraws() throws Exception {
		JTenoriOnWallpaperService.JTenoriOnEngine engine = host.start(480, 800);
		assertEquals(5, list.getAdapter().getCount());
		// With the default switches the corner pixel at (6,6) is black; after both switches are
		// clicked it must not be.
		assertEquals(Color.BLACK, WallpaperHost.screen.getPixel(6, 6));
		host.frames(500);
		assertTrue(WallpaperHost.coloured() > 0);
		click(R.string.smoke_title);
		click(R.string.rect_title);
		// The two clicks are followed by a hide-and-show cycle before frames run, and the
		// no-colour assertions are made only after it.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		host.frames(500);
		assertEquals(0, WallpaperHost.coloured());
		assertNotEquals(Color.BLACK, WallpaperHost.screen.getPixel(6, 6));
	}

	@Test
	public void moreOpensTheMarketSearch() {
		click(R.string.more_title);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:" + settings.getString(R.string.wallpaper_author), intent.getDataString());
	}
}
