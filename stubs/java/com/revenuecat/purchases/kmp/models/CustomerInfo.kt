// Stand-in for the RevenueCat paywall SDK (com.revenuecat.purchases.kmp.models.CustomerInfo): the customer's
// active entitlements. The stand-in sells nothing, so a customer it makes has none.
package com.revenuecat.purchases.kmp.models

class CustomerInfo(val activeEntitlements: Set<String> = emptySet())
