/*
 * Keeps the speed meter switch as the boolean "checked" in the private "settings" preferences; a
 * value never saved reads as true.
 */
package com.ixvetor.networkspeedmeter;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveSettingsPreference {

	private SharedPreferences mPrefs;

	public SaveSettingsPreference(Context context) {
		mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean returnChecked() {
		return mPrefs.getBoolean("checked", true);
	}

	public void saveChecked(boolean checked) {
		// commit writes before it returns, so a read straight afterwards sees the new value.
		mPrefs.edit().putBoolean("checked", checked).commit();
	}
}
