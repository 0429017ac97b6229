/*
 * Embeds a Compose paywall for the "appLaunch" placement in a classic Android view hierarchy, but
 * only when PurchaseHelper reports the paywall enabled; otherwise the view hides itself. Completed
 * purchases go to PaywallListenerImp.
 */
package com.jaldavia.app.views.localweather.items.compose

import billing.PurchaseHelper
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallOptions
import paywall.PlacementPaywall

class PaywallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {
    @Composable
    override fun Content() {
        if (PurchaseHelper.isPaywallEnabled()) {
            // Dismissing the paywall removes this view from its parent
            val builder = PaywallOptions.Builder(dismissRequest = { (parent as ViewGroup).removeView(this) })
                .apply {
                    // A tap on the dismiss button goes through the dismissRequest above, which
                    // removes this view.
                    setShouldDisplayDismissButton(true)
                    setListener(PaywallListenerImp())
                }
            PlacementPaywall(placement = "appLaunch", optionsBuilder = builder)
        } else {
            // GONE takes the view out of layout, so it occupies no space.
            visibility = GONE
        }
    }

}
