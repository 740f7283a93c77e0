/*
 * Contract for storing and reading string values by key, with an optional default for absent keys.
 */
package com.garbelix.util;

/**
 * Key/value persistence.
 */
public interface IPersistence {
    String readString(String key);

    String readString(String key, String defaultValue);

    void writeString(String key, String value);
}
