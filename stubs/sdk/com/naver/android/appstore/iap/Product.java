/*
 * Stand-in for the Naver app store's product details (com.naver.android.appstore.iap; served by no
 * registry): prices are whole won.
 */
package com.naver.android.appstore.iap;

public class Product {
    private final String mProductCode;
    private final String mProductName;
    private final int mProductPrice;

    Product(String productCode, String productName, int productPrice) {
        mProductCode = productCode;
        mProductName = productName;
        mProductPrice = productPrice;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductType() {
        return "CONSUMABLE";
    }

    public int getProductPrice() {
        return mProductPrice;
    }

    public String getProductStatus() {
        return "SALE";
    }
}
