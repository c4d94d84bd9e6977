/*
 * Checks, using only the package manager, that the wallpaper picker finds exactly one wallpaper
 * service in this package, can read its label, author, description and thumbnail, and can launch
 * its settings activity.
 */
package com.pelvito.livewallpaper.jtenorion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void pickerFindsTheWallpaperAndItsSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// GET_META_DATA is needed here, because WallpaperInfo below reads the wallpaper
		// description from the service's meta-data.
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(JTenoriOnWallpaperService.class.getName(), found.get(0).serviceInfo.name);
		// Without this permission on the service, the system will not bind it as a wallpaper.
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(context.getString(R.string.app_name), info.loadLabel(pm));
		assertEquals(context.getString(R.string.wallpaper_author), info.loadAuthor(pm));
		assertEquals(context.getString(R.string.wallpaper_desc), info.loadDescription(pm));
		assertNotNull(info.loadThumbnail(pm));
		assertEquals(JTenoriOnSettings.class.getName(), info.getSettingsActivity());
		// The picker runs in another process, so the settings activity must be exported to be
		// started from there.
		assertTrue(pm.getActivityInfo(new ComponentName(context, info.getSettingsActivity()), 0).exported);
	}
}
