package billing

import com.revenuecat.purchases.kmp.models.CustomerInfo

/**
 * The app's side of the paywall SDK: whether its paywall is shown, and the customer it last
 * reported. The ad-free state itself stays with SubscriptionManager.
 */
object PurchaseHelper {
    private var customerInfo: CustomerInfo? = null

    /** The paywall is off: subscriptions are sold on the subscribe screen (SubscriptionManager). */
    fun isPaywallEnabled(): Boolean = false

    fun syncCustomer(customerInfo: CustomerInfo) {
        this.customerInfo = customerInfo
    }
}
