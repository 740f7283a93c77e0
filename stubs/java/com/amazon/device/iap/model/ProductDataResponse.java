// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device:amazon-appstore-sdk), which needs the Amazon Appstore app.
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final java.util.Map<String, Product> productData;
    private final java.util.Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, java.util.Map<String, Product> productData, java.util.Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public java.util.Map<String, Product> getProductData() {
        return productData;
    }

    public java.util.Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
