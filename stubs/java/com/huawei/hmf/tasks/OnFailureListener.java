// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
