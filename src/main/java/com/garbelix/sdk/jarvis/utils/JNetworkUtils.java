/*
 * Reads the SIM operator's name through TelephonyManager for device reports.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class JNetworkUtils {

    /** The network operator's name of the SIM; "" without one. */
    public static String getCellularType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM is read; an absent or locked SIM, or no telephony service, gives "".
        if (manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "";
        }
        String name = manager.getSimOperatorName();
        return name == null ? "" : name;
    }
}
