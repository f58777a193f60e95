/*
 * Keeps long values in the app's private "PublishingSDK" preferences. setLong writes with apply,
 * which updates memory at once and the disk later, so a getLong right after sees the new value.
 */
package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across runs of the app.
 */
public class LocalStorage {
	private static final String PREFERENCES_NAME = "PublishingSDK";
	private SharedPreferences mPreferences;

	public LocalStorage(Activity activity) {
		mPreferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long def) {
		return mPreferences.getLong(key, def);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}
}
