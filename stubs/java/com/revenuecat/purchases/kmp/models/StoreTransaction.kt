// Stand-in for the RevenueCat paywall SDK (com.revenuecat.purchases.kmp.models.StoreTransaction): one store purchase.
package com.revenuecat.purchases.kmp.models

class StoreTransaction(val productIds: List<String>, val purchaseTime: Long)
