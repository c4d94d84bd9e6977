/*
 * Inflates the wallpaper's preference screen from the setting XML resource; the picker opens this
 * activity as the wallpaper's settings.
 */
package com.pelvito.livewallpaper.jtenorion;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen of the wallpaper; its switches land in the package's default preferences,
 * which the engine reads.
 */
public class JTenoriOnSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}

}
