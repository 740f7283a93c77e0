/*
 * Reads and writes typed values in one private SharedPreferences file chosen by name, and serves
 * IPersistence's string methods from it. Each write opens its own editor and ends with apply,
 * which updates the in-memory values at once and writes to disk in the background, so a read
 * straight after a write sees the new value.
 */
package com.garbelix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage in a named SharedPreferences file.
 */
public class LocalStorage implements IPersistence {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String readString(String key) {
        // A missing key reads as the empty string, so callers can't tell it from a stored empty
        // value; keyExists tells the two apart.
        return preferences.getString(key, "");
    }

    @Override
    public String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Integer readInt(String key) {
        // Missing keys read as 0 here, as 0L and false in the reads below; SharedPreferences
        // throws ClassCastException when the key holds a value of another type.
        return preferences.getInt(key, 0);
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public Long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
