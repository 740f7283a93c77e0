package com.garbelix.util.safelang;

public class Integer {

    /** The number in s, or 0 when s is not a number. */
    public static int parseIntSafety(String s) {
        try {
            // Fully qualified because this class shadows java.lang.Integer; null, blank or
            // out-of-range text gives 0.
            return java.lang.Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
