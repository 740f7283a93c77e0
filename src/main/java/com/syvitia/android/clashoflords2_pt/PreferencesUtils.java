/*
 * Static get and put wrappers over one private SharedPreferences file. Each call looks the file up
 * again from the context it is given. Getters without a default return "", 0, 0L or false for a
 * missing key. Putters commit synchronously, so the value is written before they return.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	/**
	 * The name is passed as it is to getSharedPreferences, which adds its own .xml suffix on disk;
	 * any code that reads these values must use the same name.
	 */
	private static final String FILE_NAME = "coliggidfile.xml";
	public static String getString(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// A missing key returns an empty string, not null.
		return settings.getString(key, "");
	}
	public static String getString(Context context, String key, String defaultValue){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	/**
	 * If the key holds a value of another type, SharedPreferences throws ClassCastException; this
	 * applies to every typed getter here.
	 */
	public static int getInt(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}
	public static int getInt(Context context, String key, int defaultValue){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}
	public static long getLong(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}
	public static long getLong(Context context, String key, long defaultValue){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}
	
	public static boolean getBoolean(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}
	
	/**
	 * The caller's default is returned only when the key is absent.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	public static void putString(Context context, String key, String value){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit blocks until the write finishes and returns whether it succeeded; that result is
		// discarded here.
		editor.commit();
	}
	public static void putInt(Context context, String key, int value){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static void putLong(Context context, String key, long value){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	public static void putBoolean(Context context, String key, boolean value){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
