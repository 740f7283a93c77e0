/*
 * Sex as one of three values, UNKNOWN among them.
 */
package com.garbelix.util;

public enum Sex {
    UNKNOWN, MALE, FEMALE
}
