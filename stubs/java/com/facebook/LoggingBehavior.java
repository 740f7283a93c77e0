package com.facebook;

/** Stand-in for the Facebook SDK's logging switches: the one the game turns on. */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
