/*
 * Keeps every app setting in one private SharedPreferences file behind a static instance. Each
 * getter returns its default when the key is absent. Each setter queues its write with apply, so a
 * get right after a set already sees the new value in memory.
 */
package com.alvolor.threeway;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings over one SharedPreferences file. init must be called with a context before
 * getInstance is used; BaseActivity does it whenever an activity is created.
 */
public class MTTPreference {

	private static final String PREFERENCE_NAME = "MTTPreference";
	private static MTTPreference sInstance;

	private final SharedPreferences mPreferences;

	private MTTPreference(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each new activity calls this again and replaces the instance; because it wraps the
	 * application context, no activity is held by it.
	 */
	public static synchronized void init(Context context) {
		sInstance = new MTTPreference(context.getApplicationContext());
	}

	/**
	 * Returns null until init has run at least once.
	 */
	public static MTTPreference getInstance() {
		return sInstance;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
