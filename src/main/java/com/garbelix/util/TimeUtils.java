/*
 * Divides a count by 1000 and formats it with exactly three decimals, rounding half up: 1500 gives
 * "1.500".
 */
package com.garbelix.util;

import java.math.BigDecimal;

public final class TimeUtils {

    public static final String formatTimeWithDecimalPoint3(long start) {
        String engeryTime = Double.toString(Double.valueOf(start) / 1000);
        BigDecimal b = new BigDecimal(engeryTime);
        return b.setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();

    }
}
