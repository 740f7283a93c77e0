// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device:amazon-appstore-sdk), which needs the Amazon Appstore app.
package com.amazon.device.iap.model;

import org.json.JSONObject;

import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId).put("sku", sku).put("itemType", productType)
                    .put("purchaseDate", purchaseDate.getTime()).put("canceled", isCanceled());
        } catch (Exception ignored) {
            // the fields are plain values
        }
        return json;
    }
}
