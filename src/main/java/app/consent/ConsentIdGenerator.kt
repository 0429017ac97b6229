/*
 * Creates a random UUID consent id, saves it through the given storage when that storage is
 * non-null, and returns it.
 */
package app.consent

import app.persistence.ConfigurationListener
import java.util.UUID

class ConsentIdGenerator {
    /**
     * A null storage skips saving, but the id is still returned.
     */
    private fun saveConsentId(sharedPreferencesStorage: ConfigurationListener?, consentId: String) {
        if (sharedPreferencesStorage != null) {
            sharedPreferencesStorage.setConsentId(consentId)
        }
    }

    fun createConsentId(sharedPreferencesStorage: ConfigurationListener?): String {
        val randomUUID = UUID.randomUUID().toString()
        saveConsentId(sharedPreferencesStorage, randomUUID)
        return randomUUID
    }
}
