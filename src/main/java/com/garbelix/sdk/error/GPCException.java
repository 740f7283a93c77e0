package com.garbelix.sdk.error;

import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * An SDK error: a code with its category, an optional situation and suggestion, and the underlying
 * exception that caused it. The "none" exception (empty code) stands for success.
 */
public class GPCException {
    private static final String TAG = "GPCException";

    private String code;
    private String category;
    private String situation;
    private String suggestion;
    private GPCException underlying;

    public GPCException(String code, String situation, String category) {
        // Null becomes "", so a null code makes a none exception.
        this.code = code == null ? "" : code;
        this.situation = situation;
        this.category = category;
    }

    /**
     * Returns a new object each time. A shared one would let suggestion() or underlyingException()
     * change it for every caller.
     */
    public static GPCException noneException() {
        return new GPCException("", null, null);
    }

    public static GPCException exception(String code) {
        return new GPCException(code, null, null);
    }

    public static GPCException exception(String code, String category) {
        return new GPCException(code, null, category);
    }

    public static GPCException exception(String code, String situation, String category, GPCException underlying) {
        return new GPCException(code, situation, category).underlyingException(underlying);
    }

    /**
     * Maps the code of a failed call through codeMap (underlying code first, then the call's own
     * code) to an SDK code; defaultCode when neither is found. The call's error becomes the cause.
     */
    public static GPCException createException(GPCException exception, Map<String, String> codeMap, String defaultCode) {
        String mapped = null;
        if (exception != null && codeMap != null) {
            // The cause's code is tried first. E.g. a call failing with cause 4000, mapped by
            // CHECK_DEVICE_BIND_STATE_CODE_MAP, gives 110602.
            if (exception.underlying != null) {
                mapped = codeMap.get(exception.underlying.getCode());
            }
            if (mapped == null) {
                mapped = codeMap.get(exception.getCode());
            }
        }
        // Keeps the call's category, or "10" when it has none or the exception is null.
        String category = exception != null && exception.category != null ? exception.category : "10";
        // The call's exception becomes the cause, so getReadableUniqueCode shows the whole chain.
        return new GPCException(mapped != null ? mapped : defaultCode, null, category).underlyingException(exception);
    }

    public boolean isNone() {
        return code.isEmpty();
    }

    public boolean isOccurred() {
        return !isNone();
    }

    public String getCode() {
        return code;
    }

    /** The code as a number, 0 when it is not numeric. */
    public int getCodeInteger() {
        try {
            // Codes such as "" or "1106x" give 0, so 0 cannot be told apart from a code that isn't
            // numeric.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getCategory() {
        return category;
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    /**
     * Changes this object and returns it, for chaining.
     */
    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public GPCException getUnderlyingException() {
        return underlying;
    }

    public GPCException underlyingException(GPCException underlying) {
        this.underlying = underlying;
        return this;
    }

    /** The code at the root of the cause chain. */
    public String getBaseErrorCode() {
        GPCException e = this;
        // Stops before a none cause, so a success placeholder never becomes the base code.
        while (e.underlying != null && e.underlying.isOccurred()) {
            e = e.underlying;
        }
        return e.code;
    }

    /** The codes of the whole cause chain, e.g. "110601-4000". */
    public String getReadableUniqueCode() {
        // E.g. 110602 caused by 4000 gives "110602-4000". A none exception gives "".
        StringBuilder builder = new StringBuilder(code);
        // Stops at the first null or none link, and nothing beyond it is added.
        for (GPCException e = underlying; e != null && e.isOccurred(); e = e.underlying) {
            builder.append('-').append(e.code);
        }
        return builder.toString();
    }

    public void printReadableUniqueCode() {
        LogUtils.i(TAG, "ReadableUniqueCode:" + getReadableUniqueCode());
    }

    @Override
    public String toString() {
        return "GPCException{code=" + getReadableUniqueCode() + ", category=" + category
                + (situation == null ? "" : ", situation=" + situation)
                + (suggestion == null ? "" : ", suggestion=" + suggestion) + "}";
    }
}
