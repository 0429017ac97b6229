// Stand-in for the RevenueCat paywall SDK (com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallOptions): how a
// paywall is shown and whom it tells.
package com.revenuecat.purchases.kmp.ui.revenuecatui

class PaywallOptions private constructor(
    val dismissRequest: () -> Unit,
    val shouldDisplayDismissButton: Boolean,
    val listener: PaywallListener?,
) {
    class Builder(private val dismissRequest: () -> Unit) {
        private var shouldDisplayDismissButton = false
        private var listener: PaywallListener? = null

        fun setShouldDisplayDismissButton(show: Boolean) = apply { shouldDisplayDismissButton = show }

        fun setListener(listener: PaywallListener?) = apply { this.listener = listener }

        fun build() = PaywallOptions(dismissRequest, shouldDisplayDismissButton, listener)
    }
}
