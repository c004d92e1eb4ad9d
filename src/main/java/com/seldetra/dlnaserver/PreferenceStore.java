/*
 * Wraps the default shared preferences so screens read a setting with a fallback and write one
 * value per call; viewStart reads its "dontshowagain" flag through it.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, kept in the default shared preferences; every put is written at once.
 */
public final class PreferenceStore {
	private final SharedPreferences preferences;

	public PreferenceStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		// The default comes back when the key is absent; a key stored with another type makes
		// SharedPreferences throw ClassCastException.
		return preferences.getBoolean(key, defaultValue);
	}

	public final int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public final String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public final void putBoolean(String key, boolean value) {
		// Each put opens its own editor and commits it before returning, so two puts are two
		// separate writes.
		preferences.edit().putBoolean(key, value).commit();
	}

	public final void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public final void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
