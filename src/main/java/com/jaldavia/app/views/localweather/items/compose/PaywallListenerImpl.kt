/*
 * Hands the customer info from each completed paywall purchase to PurchaseHelper.
 */
package com.jaldavia.app.views.localweather.items.compose

import billing.PurchaseHelper
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.StoreTransaction
import com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallListener

class PaywallListenerImp : PaywallListener {
    override fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction) {
        // The interface's default handling runs first, so the sync happens after it.
        super.onPurchaseCompleted(customerInfo, storeTransaction)
        // Sync the purchaser info with the PurchaseHelper
        PurchaseHelper.syncCustomer(customerInfo)
    }
}
