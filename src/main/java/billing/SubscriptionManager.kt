/*
 * Tracks whether the user holds the yearly ad-free subscription through the Play Billing client
 * and tells registered screens about changes. Constructing an instance builds and connects the
 * client, and a successful setup queries existing subscriptions and the SKU details. Results from
 * those queries and from the purchase flow pass through processPurchases, which acknowledges new
 * purchases or sets the state directly. setSubscriptionState stores the flag in SubscriptionPrefs
 * and notifies listeners on the main thread. Until a query answers, the state comes from the
 * stored flag when one exists.
 */
package billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.weather.ArgSingletonHolder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import timber.log.Timber

class SubscriptionManager private constructor(private val activity: Activity) : PurchasesUpdatedListener, PurchasesResponseListener {

    /**
     * register and unregister look the instance up through getInstance with the screen as its
     * argument, so the screen must be an Activity and also implement BillingListener.
     */
    companion object : ArgSingletonHolder<SubscriptionManager, Activity>(::SubscriptionManager) {
        /** Adds a screen as a listener of the one instance, e.g. from its onStart. */
        @JvmStatic
        fun <T> register(activity: T) where T : Activity, T : BillingListener = getInstance(activity).addListener(activity)

        @JvmStatic
        fun <T> unregister(activity: T) where T : Activity, T : BillingListener = getInstance(activity).removeListener(activity)
    }
    private lateinit var billingClient: BillingClient
    /**
     * Details of the yearly SKU from the last non-empty query; while null, launchPurchaseFlow
     * queries them first.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Only one SKU details listener is kept: addListener overwrites it and removeListener clears
     * it.
     */
    private var skuDetailsListener: SkuDetailsListener? = null
    /**
     * Set by processPurchases for a purchased yearly subscription and read by getPurchaseTime.
     */
    private var purchase: Purchase? = null
    private val prefs = SubscriptionPrefs(activity)
    private val listeners = mutableListOf<BillingListener>()
    /**
     * Starts as UNKNOWN, so resolveSubscriptionState falls back to the stored flag until a query
     * or purchase sets a state.
     */
    private var subscriptionState = SubscriptionState.UNKNOWN

    /**
     * Runs after prefs, listeners and subscriptionState are initialized because they are declared
     * above this block.
     */
    init {
        startBillingClient()
    }

    /**
     * Receives the acknowledge result for a newly purchased subscription and passes it to
     * handleAcknowledgeResult.
     */
    private val purchasesUpdatedListener = AcknowledgePurchaseResponseListener { billingResult ->
        handleAcknowledgeResult(billingResult)
    }

    /**
     * Only an OK acknowledgement marks the user as subscribed; any other code leaves the state
     * unchanged.
     */
    private fun handleAcknowledgeResult(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            setSubscriptionState(SubscriptionState.SUBSCRIPTION)
        }
    }

    private fun startBillingClient() {
        // This instance receives purchase-flow results through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build()
        connectBillingClient()
    }

    /**
     * Example: on a fresh instance with a stored true flag, the first call sets SUBSCRIPTION and
     * later calls keep it. With no stored flag the result stays UNKNOWN.
     */
    private fun resolveSubscriptionState(): SubscriptionState {
        val prefsState = prefs.getSubscriptionActive()
        // The stored flag is only used until the state is known
        if (subscriptionState == SubscriptionState.UNKNOWN && prefsState != null) {
            subscriptionState = if (prefsState) {
                SubscriptionState.SUBSCRIPTION
            } else {
                SubscriptionState.FREE_USER
            }
        }
        return subscriptionState
    }

    /**
     * Only entries whose SKUs include the yearly subscription are handled, and the others are
     * skipped. If no entry matches, the state stays as it was.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        // On successful purchase, lets grant user ad free experience
        purchases.forEach { purchase ->
            if (purchase.skus.contains("ads.subscription.year") && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                this.purchase = purchase
                // An unacknowledged purchase becomes SUBSCRIPTION only once the acknowledge
                // callback reports OK.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(
                                purchase.purchaseToken
                            ).build()
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        purchasesUpdatedListener
                    )
                } else {
                    setSubscriptionState(SubscriptionState.SUBSCRIPTION)
                }

            } else if (purchase.skus.contains("ads.subscription.year") && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Timber.i("User has pending purchase.")
            } else if (purchase.skus.contains("ads.subscription.year") && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // The fresh query answers through onQueryPurchasesResponse, which runs this method
                // again.
                queryExistingPurchases()
                Timber.i("User does not have active subscription, purchase Status Unknown")
            }
        }
    }

    private fun notifyListeners() {
        // Off the main thread, the call reposts itself to the main looper and returns, so listener
        // callbacks always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                notifyListeners()
            }
            return
        }

        listeners.forEach {
            // Each listener gets the resolved state, so UNKNOWN can still turn into the stored
            // flag's value here.
            it.onSubscriptionStateChanged(resolveSubscriptionState())
        }
    }

    private fun onSkuDetailsResponse(
        launchPurchaseFlow: Boolean,
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        // If we got the list of SKUs, if not lets log it's blank
        if (!skuDetailsList.isNullOrEmpty()) {
            // Only the first entry is kept, since the query asks for the single yearly SKU.
            skuDetails = skuDetailsList[0]
            skuDetailsListener?.onSkuDetails(skuDetailsList[0])
            if (launchPurchaseFlow) {
                // The flag is true when launchPurchaseFlow found no cached details and asked for
                // them, so the flow resumes once they arrive.
                launchPurchaseFlow()
            }
        } else {
            Timber.w("No SKU found")
        }
    }

    private fun setSubscriptionState(value: SubscriptionState) {
        // Any state other than SUBSCRIPTION stores false. The flag is written before listeners
        // hear of the change.
        prefs.setSubscriptionActive(value == SubscriptionState.SUBSCRIPTION)
        subscriptionState = value
        notifyListeners()
    }

    private fun connectBillingClient() {
        // Both queries run only after an OK setup. Other setup results are ignored, and a
        // disconnect is only logged.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryExistingPurchases()
                    // Lets fetch the sku details from our planned subscription sku, but no purchase flow.
                    querySubscriptionDetails(false)
                }


            }

            override fun onBillingServiceDisconnected() {
                Timber.e("Billing service disconnected!")
            }
        })
    }


    /**
     * An empty list sets FREE_USER, and a non-empty one goes through processPurchases.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
        if (purchases.size > 0) {
            processPurchases(purchases)
        } else {
            setSubscriptionState(SubscriptionState.FREE_USER)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Timber.i("onPurchasesUpdated called")
        // ITEM_ALREADY_OWNED re-queries existing subscriptions so the owned one still reaches
        // processPurchases. A cancel or any other code is only logged.
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                processPurchases(purchases)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                Timber.i("User cancelled purchase.")
            }
            else -> Timber.e("Error ${billingResult.debugMessage}")
        }
    }

    /**
     * Null until processPurchases has seen a purchased yearly subscription.
     */
    fun getPurchaseTime() = purchase?.purchaseTime

    fun hasAds(): Boolean {
        Timber.i("hasAds: ${resolveSubscriptionState() != SubscriptionState.SUBSCRIPTION}")
        // Any state but SUBSCRIPTION, including UNKNOWN, counts as showing ads.
        return resolveSubscriptionState() != SubscriptionState.SUBSCRIPTION
    }

    fun launchPurchaseFlow() {
        // Without cached details, the SKU is queried with launch set, and onSkuDetailsResponse
        // starts the flow once the details arrive.
        skuDetails?.let {
            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setSkuDetails(it)
                    .build()

            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
            Timber.i("Purchase response code: $responseCode")
        } ?: querySubscriptionDetails(true)
    }

    fun querySubscriptionDetails(shouldLaunchPurchaseFlow: Boolean) {
        val skuList = ArrayList<String>()
        skuList.add("ads.subscription.year")
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(shouldLaunchPurchaseFlow, billingResult, skuDetailsList)
        }
    }

    fun queryExistingPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this)
    }

    fun addListener(listener: BillingListener, skuDetailsListener: SkuDetailsListener? = null) {
        listeners.add(listener)
        skuDetailsListener?.let {
            this.skuDetailsListener = skuDetailsListener
        }
        // The new listener hears the current state at once instead of waiting for the next change.
        listener.onSubscriptionStateChanged(resolveSubscriptionState())
    }

    fun removeListener(listener: BillingListener) {
        listeners.remove(listener)
        // The SKU details listener is cleared whichever listener is removed.
        this.skuDetailsListener = null
    }

    interface SkuDetailsListener {
        fun onSkuDetails(skuDetails: SkuDetails)
    }

    interface BillingListener {
        fun onSubscriptionStateChanged(state: SubscriptionState)
    }
}
