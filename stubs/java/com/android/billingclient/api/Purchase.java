// Stand-in for the Google Play Billing Library (com.android.billingclient.api.Purchase): one purchase of one or more SKUs.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final ArrayList<String> skus;
    private final int purchaseState;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    /** Package-private: the stand-in store sells nothing, so only tests (same package) make purchases. */
    Purchase(List<String> skus, int purchaseState, String purchaseToken, long purchaseTime) {
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
