package app.weather

import app.consent.LRPrivacyManagerHelper

/**
 * Consent refresh at app start: a ready consent SDK refreshes its configuration and vendor list;
 * before the SDK is ready there is nothing to refresh (its start-up fetches them).
 */
object ConsentSyncManager {
    fun sync() {
        if (LRPrivacyManagerHelper.isSdkReady()) LRPrivacyManagerHelper.updateDataSilently()
    }
}
