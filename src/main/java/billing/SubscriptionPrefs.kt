/*
 * Stores the subscription flag under one key in a private preferences file of the given activity,
 * fetching SharedPreferences anew on each access. The getter returns null while the key was never
 * written, which lets SubscriptionManager tell unknown from false.
 */
package billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class SubscriptionPrefs(private val activity: Activity) {
    private val prefs: SharedPreferences
        get() = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    private val editor: SharedPreferences.Editor
        get() = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()

    fun getSubscriptionActive(): Boolean? =
        if (prefs.contains("subscriptionActive")) {
            prefs.getBoolean("subscriptionActive", false)
        } else {
            null
        }

    fun setSubscriptionActive(active: Boolean) {
        editor.putBoolean("subscriptionActive", active).commit()
    }

}
