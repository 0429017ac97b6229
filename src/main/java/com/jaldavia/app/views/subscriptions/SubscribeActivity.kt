/*
 * Drives the subscription purchase screen on top of SubscriptionManager. onCreate shows the cached
 * price, asks for subscription details and queries existing purchases. Results arrive through the
 * two listener callbacks, which move the work onto the UI thread. A SKU details result updates and
 * caches the price. A SUBSCRIPTION state swaps the offer for a thank-you view with the renewal
 * date, rebinds both buttons and sets RESULT_OK for the caller. Listeners are attached in onResume
 * and removed in onStop.
 */
package com.jaldavia.app.views.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import billing.SubscriptionManager
import billing.SubscriptionState
import com.android.billingclient.api.SkuDetails
import com.jaldavia.app.R
import databinding.SubscribeBinding
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import pricing.PriceCache
import timber.log.Timber

/**
 * Subscription Page
 */
class SubscribeActivity : AppCompatActivity(), SubscriptionManager.BillingListener, SubscriptionManager.SkuDetailsListener {
    private val appName: String? by lazy {
        getString(R.string.app_name)
    }

    private lateinit var binding: SubscribeBinding
    private var billingManager: SubscriptionManager? = null;

    private fun onPurchaseClick(view: View) {
        purchase()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun purchase() {
        billingManager?.launchPurchaseFlow()
    }
    /**
     * Other states are ignored, so the offer stays visible; a SUBSCRIPTION state with no purchase
     * time, or with billingManager still null, only logs a warning.
     */
    private fun handleStateChanged(state: SubscriptionState) {
        if (state == SubscriptionState.SUBSCRIPTION) {
            val purchaseTime = billingManager?.getPurchaseTime()
            if (purchaseTime == null) {
                Timber.w("PurchaseTime == null, this should not happen.")
            } else {
                showSubscriptionInfo(purchaseTime)
            }
        }
    }

    /**
     * price is the store's formatted price string, and caching it lets the next onCreate show it
     * before details arrive.
     */
    private fun handleSkuDetails(skuDetails: SkuDetails) {
        val price = skuDetails.price
        PriceCache.storePrice(price)
        binding.priceText.text = getString(
            R.string.subscription_price_per_year,
            price,
        )
    }

    private fun refreshBilling() {
        billingManager?.queryExistingPurchases()
    }

    @Suppress("DEPRECATION")
    private fun showSubscriptionInfo(purchaseTime: Long) {
        // The renewal date is the purchase time in epoch milliseconds plus one calendar year in
        // the default time zone, so it falls on the same day and time one year after the purchase.
        val c = Calendar.getInstance()
        c.time = Date(purchaseTime)
        c.add(Calendar.YEAR, 1)
        val autoRenewDate = c.time
        val df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())

        binding.subscriptionOffer.visibility = View.GONE
        binding.descriptionText.text = getString(
            R.string.support_thank,
            appName
        )
        binding.detailsText.text = getString(
            R.string.subscription_auto_renews_on,
            df.format(autoRenewDate)
        )

        binding.primaryButton.text = getString(R.string.ok)
        // Both buttons are rebound, replacing the purchase and back listeners set in onCreate.
        binding.primaryButton.setOnClickListener(this::onDoneClick)
        binding.secondaryButton.text = getString(R.string.manage_subscriptions)
        binding.secondaryButton.setOnClickListener(this::onManageClick)

        // RESULT_OK tells the caller, such as AskForCookiesActivity, that a subscription is
        // active.
        setResult(RESULT_OK)

        playIntroAnimation()
    }

    private fun onDoneClick(view: View) {
        finish()
    }

    private fun onManageClick(view: View) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")
            )
        )
    }

    private fun playIntroAnimation() {
        binding.motionLayout.transitionToEnd()
    }

    /**
     * View updates are posted with runOnUiThread so they run on the main thread whichever thread
     * the callback arrives on.
     */
    override fun onSubscriptionStateChanged(state: SubscriptionState) {
        runOnUiThread { handleStateChanged(state) }
    }

    override fun onSkuDetails(skuDetails: SkuDetails) {
        runOnUiThread { handleSkuDetails(skuDetails) }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            refreshBilling()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        billingManager = SubscriptionManager.getInstance(this)

        billingManager?.querySubscriptionDetails(false)

        binding.titleText.text = appName + " Premium"
        binding.primaryButton.setOnClickListener(this::onPurchaseClick)
        binding.secondaryButton.setOnClickListener(this::onBackClick)

        // Show the last stored price, if any
        val price = PriceCache.getPrice()
        if (price != null) {
            binding.priceText.text = getString(
                R.string.subscription_price_per_year,
                price,
            )
        }

        // Queries existing purchases at start, and the state this yields reaches
        // handleStateChanged through the listener added in onResume.
        refreshBilling()
    }

    override fun onResume() {
        super.onResume()
        billingManager?.addListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        billingManager?.removeListener(this)
    }
}
