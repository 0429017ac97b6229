package storage

import android.content.SharedPreferences

/** The preferences a preference-link pull writes the consent values to. */
class PrefsHolder(val prefs: SharedPreferences) {
    fun putString(prefs: SharedPreferences, key: String, value: String) = prefs.edit().putString(key, value).apply()
}
