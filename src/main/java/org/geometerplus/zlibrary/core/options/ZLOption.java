package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * A named setting in a group. Values are kept in the application's shared preferences, so they
 * last across runs; outside an application they live in memory only.
 */
public abstract class ZLOption {
	private final String myGroup;
	private final String myName;

	protected ZLOption(String group, String name) {
		myGroup = group;
		myName = name;
	}

	private String key() {
		return myGroup + ":" + myName;
	}

	private static SharedPreferences preferences() {
		final Context context = AppContext.get();
		return context != null ? context.getSharedPreferences("options", Context.MODE_PRIVATE) : null;
	}

	/**
	 * Returns null when nothing is stored.
	 */
	protected final String getConfigValue() {
		final SharedPreferences prefs = preferences();
		return prefs != null ? prefs.getString(key(), null) : null;
	}

	protected final void setConfigValue(String value) {
		final SharedPreferences prefs = preferences();
		if (prefs != null) {
			prefs.edit().putString(key(), value).apply();
		}
	}

	protected final void unsetConfigValue() {
		final SharedPreferences prefs = preferences();
		if (prefs != null) {
			prefs.edit().remove(key()).apply();
		}
	}
}
