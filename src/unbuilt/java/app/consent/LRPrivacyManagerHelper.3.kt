package app.consent

import app.log.logWarning
import app.util.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object LRPrivacyManagerHelper {
    private suspend fun CoroutineScope.silentUpdate() {
        try {
            withContext(Dispatchers.IO) {
                // The GVL fetch and the config reload run concurrently, and both are awaited so
                // that every later step reads the reloaded configuration.
                val gvlDeferred = async { fetchGvlIfNeeded() }
                val configDeferred = async { reloadConfig() }

                val gvlUpdated = gvlDeferred.await()
                configDeferred.await()

                // Data config and translations are refreshed only when the fetch returns true;
                // null or false skips them.
                if (gvlUpdated == true) {
                    launch(Dispatchers.Default) { UpdateDataConfigBlock() }
                    val translationsRefreshed = getVendorRepository()
                        ?.checkTranslations(getConfigRepository()?.configuration, resolveLanguage())
                    if (translationsRefreshed == true) {
                        getGvlRepository()?.notifyVendorSwitch(
                            getConfigRepository()?.configuration,
                            getVendorRepository()?.translations
                        )
                    }
                }

                val preferenceLink = getConfigRepository()?.configuration?.preferenceLink
                if (preferenceLink != null && preferenceLink.enabled == true) {
                    // Converts timeoutOption to milliseconds. An unknown option gives 0, so the
                    // deadline becomes the audit timestamp itself. Example: 5 "minutes" is 300000
                    // ms after the audit.
                    val multiplier = when (preferenceLink.timeoutOption) {
                        "seconds" -> 1000
                        "minutes" -> 60000
                        "hours" -> 3600000
                        else -> 0
                    }
                    // A missing audit timestamp yields 0, which is always past, so the sync runs
                    // unless an update is already in progress.
                    val timeToUpdate = getAuditTimestamp()?.let {
                        it + (preferenceLink.timeoutValue ?: 0L) * multiplier
                    } ?: 0L
                    if (timeToUpdate < DateUtils.now().time && !isUpdateInProgress()) {
                        syncPreferenceLinkAwait(UpdateDataCallback())
                    }
                }

                if (isConsentPresent()) getConsentManager()?.recreateStorage()

                setSdkState(computeSdkState())
                launch { getLocalStorage()?.flushPending() }
                launch { if (isNewDay()) sendKinesisDau() }
            }
        } catch (e: Exception) {
            logWarning("Silent update failed: ${e.localizedMessage}")
        }
    }
}
