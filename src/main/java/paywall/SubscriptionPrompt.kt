package paywall

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import billing.SubscriptionManager
import com.jaldavia.app.R
import com.jaldavia.app.views.subscriptions.SubscribeActivity
import java.util.WeakHashMap

/**
 * Offers the ad-free subscription to a free user: a dialog whose button opens the subscribe
 * screen. Each listener (one screen instance) is offered it once, however often the free state
 * is reported to it.
 */
object SubscriptionPrompt {
    private val prompted = WeakHashMap<SubscriptionManager.BillingListener, Boolean>()

    @JvmStatic
    fun show(activity: Activity, listener: SubscriptionManager.BillingListener) {
        if (activity.isFinishing || prompted.put(listener, true) != null) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.subscription_prompt_title)
            .setMessage(R.string.subscription_prompt_message)
            .setPositiveButton(R.string.subscribe) { _, _ ->
                activity.startActivity(Intent(activity, SubscribeActivity::class.java))
            }
            .setNegativeButton(R.string.not_now, null)
            .show()
    }
}
