package pricing

import android.content.Context
import app.weather.AppContext

/**
 * The last subscription price the store reported, kept so the subscribe screen can show a price
 * before fresh SKU details arrive.
 */
object PriceCache {
    private const val PREFS = "price_cache"
    private const val KEY_PRICE = "subscription_price"

    private val prefs
        get() = AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun storePrice(price: String) {
        prefs.edit().putString(KEY_PRICE, price).apply()
    }

    fun getPrice(): String? = prefs.getString(KEY_PRICE, null)
}
