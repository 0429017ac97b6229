package storage

import android.content.Context
import app.consent.LRPrivacyManagerHelper
import java.util.Date

/**
 * When the app last asked for cookies (the consent prompt), kept in the app's preferences;
 * Date(0) when it never did.
 */
object PromptStore {
    private const val KEY = "last_consent_prompt"

    private fun prefs() = LRPrivacyManagerHelper.getAppContext()
        ?.getSharedPreferences("consent_prompt", Context.MODE_PRIVATE)

    var lastPromptDate: Date
        get() = Date(prefs()?.getLong(KEY, 0L) ?: 0L)
        set(value) {
            prefs()?.edit()?.putLong(KEY, value.time)?.apply()
        }
}
