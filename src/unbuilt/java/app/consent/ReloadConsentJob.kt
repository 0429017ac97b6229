package app.consent

/**
 * Reloads the stored consent, if local storage is available.
 */
internal class ReloadConsentJob {
    suspend fun run() {
        // Does nothing when localStorage is null.
        localStorage?.reloadConsent()
    }
}
