/*
 * Starts the SDK: the vendor list and configuration load concurrently, then preferences,
 * Preference Link, logging and translations are set up from the loaded configuration. Translations
 * come from local storage when the vendor-list fetch did not return true, otherwise from a fresh
 * load plus a background refresh. Finally the identifying value is settled and storage recreated
 * when consent exists.
 */
package app.consent

import app.log.AndroidLogHandler
import app.log.CmpVersion
import app.sync.PreferenceSyncCallback
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Load the SDK asynchronously by fetching the vendor list and loading the configuration.
 */
internal class LoadSdkJob(
    private val scope: CoroutineScope,
) {
    suspend fun run() {
        // Both loads are started on the scope before either is awaited, so they run concurrently.
        val gvlLoadJob = scope.async {
            fetchVendorList()
        }

        val loadConfigJob = scope.async {
            loadConfiguration()
        }

        // Both must finish before the repositories are read below; a null gvlRetrieved is handled
        // like false further down.
        val gvlRetrieved = gvlLoadJob.await()
        loadConfigJob.await()

        prefsManager?.setConfigurationVersion(configRepository?.getConfiguration()?.configurationVersion ?: 0)
        prefsManager?.setCmpData(
            configRepository?.getConfiguration()?.cmpId,
            CmpVersion.current(),
            gvlRepository?.getVendorList()?.tcfPolicyVersion,
            "AA",
            0
        )

        val config = configRepository?.getConfiguration()

        // A null preferenceLink, enabled flag or apiKey skips Preference Link initialization.
        if(config?.preferenceLink?.enabled == true) {
            config.preferenceLink?.apiKey?.let {
                initPlSdk(it)
            }
        }

        AndroidLogHandler.install()
        AndroidLogHandler.setDebugLogging(
            configRepository?.getConfiguration()?.logging == true
        )

        // run does not wait for finishSdkLoad; it continues as a separate coroutine on the scope.
        scope.launch {
            finishSdkLoad()
        }

        if (gvlRetrieved != true) {
            if (localStorage?.hasStoredData() == true) {
                vendorRepository?.loadTranslations(
                    configRepository?.getConfiguration(),
                    resolveLanguage()
                )
                gvlRepository?.applyStoredTranslations(
                    configRepository?.getConfiguration(),
                    vendorRepository?.translations
                )
            }
        } else {
            // The refresh runs on the IO dispatcher without being awaited, while translations load
            // below.
            scope.launch(Dispatchers.IO) {
                gvlRepository?.refresh(prefsManager, configRepository?.getConfiguration())
            }

            val generatedByGvl = vendorRepository?.loadTranslations(
                configRepository?.getConfiguration(),
                resolveLanguage(),
            )
            // Translations are applied only when loadTranslations returned true; false or null
            // leaves them unapplied.
            if (generatedByGvl == true) {
                gvlRepository?.applyTranslations(
                    configRepository?.getConfiguration(),
                    vendorRepository?.translations
                )
            }
        }

        // Sync the identifyingValue if present, else fall back to a new PL configuration with the stored value
        if (privacyManagerConfig?.plConfiguration == null || privacyManagerConfig?.plConfiguration?.identifyingValue == null) {
            // If nothing is stored the new identifyingValue stays null, so no sync is started
            // here.
            privacyManagerConfig?.plConfiguration = LRPreferenceLinkConfig()
            privacyManagerConfig?.plConfiguration?.identifyingValue = prefsManager?.getStoredIdentifyingValue()
        } else {
            syncPreferenceLink(
                privacyManagerConfig?.plConfiguration?.identifyingValue!!
            )
        }

        if (!isPreferenceSynced()) {
            object: PreferenceSyncCallback {
                override fun onSynced(data: PLSubjectData?, status: PLSynchronizationStatus, error: ConsentError?) {

                }
            }.also { syncPreferenceLinkAwait(it) }
        }

        // Recreate storage if the consent is already set
        if (isConsentPresent()) {
            consentManager?.recreateStorage()
        }
    }
}
