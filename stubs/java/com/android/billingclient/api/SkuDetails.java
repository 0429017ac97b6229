// Stand-in for the Google Play Billing Library (com.android.billingclient.api.SkuDetails): a product on sale and its price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    /** The formatted price with its currency, e.g. "€4.99". */
    public String getPrice() {
        return price;
    }
}
