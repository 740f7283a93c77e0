package com.syvitia.crm.common.utils;

import android.content.res.Resources;

/**
 * Sizes from the display's density, which needs no Context.
 */
public class DisplayUtils {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3dp at density 2.625 is 7.875, so 8px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
