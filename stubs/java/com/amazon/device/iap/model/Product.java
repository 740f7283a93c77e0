// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device:amazon-appstore-sdk), which needs the Amazon Appstore app.
package com.amazon.device.iap.model;

/**
 * The SDK's Product also has getDescription, which this stub lacks.
 */
public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;
    private final String title;

    public Product(String sku, ProductType productType, String price, String title) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
