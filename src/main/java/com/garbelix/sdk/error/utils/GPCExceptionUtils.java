package com.garbelix.sdk.error.utils;

import com.garbelix.sdk.error.GPCException;

/**
 * Builds an SDK error whose cause carries the detail code (a server or transport code).
 */
public class GPCExceptionUtils {

    public static GPCException instantiatedException(String code, String category, String detailCode) {
        // The detail code sits one level down, e.g. ("1102", "10", "4000") reads "1102-4000".
        return GPCException.exception(code, category).underlyingException(GPCException.exception(detailCode));
    }

    public static GPCException instantiatedException(String code, String category) {
        return GPCException.exception(code, category);
    }

    /**
     * The number is turned into text, so 4000 and "4000" give the same cause.
     */
    public static GPCException instantiatedException(String code, String category, int detailCode) {
        return instantiatedException(code, category, String.valueOf(detailCode));
    }
}
