// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
package com.huawei.hms.iap.entity;

public class PurchaseIntentResult {
    private int returnCode;
    private String errMsg;
    private com.huawei.hms.support.api.client.Status status;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Its status here holds a plain cashier Intent, not the library's pending intent.
     */
    public com.huawei.hms.support.api.client.Status getStatus() {
        return status;
    }

    public void setStatus(com.huawei.hms.support.api.client.Status status) {
        this.status = status;
    }
}
