// Stand-in for the RevenueCat paywall SDK (com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallListener):
// paywall callbacks, each with an empty default.
package com.revenuecat.purchases.kmp.ui.revenuecatui

import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.StoreTransaction

interface PaywallListener {
    fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction) {}
}
