// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private int returnCode;
    private String country;
    private String carrierId;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }
}
