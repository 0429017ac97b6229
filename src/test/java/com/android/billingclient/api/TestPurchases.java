package com.android.billingclient.api;

import java.util.Collections;

/** Test code only: makes the billing stand-in's user own a purchase, or none again. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void own(String sku) {
        BillingClient.OWNED.add(new Purchase(Collections.singletonList(sku), Purchase.PurchaseState.PURCHASED, "token-" + sku,
                System.currentTimeMillis()));
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
