// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
