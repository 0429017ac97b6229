/*
 * Loads the consent configuration from the remote service on the IO dispatcher and keeps the
 * result in configuration. A 200 response is stored and compared by version with the previously
 * stored copy, notifying the listener on change. Any other outcome uses the stored copy or, if
 * none, the publisher's fallback configuration. The Boolean result is false only for 403 and 404
 * responses.
 */
package app.consent

import app.gdpr.api.ConsentApi
import app.log.HttpStatus
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import app.persistence.ConfigurationListener
import app.persistence.ConfigurationStorage
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Response

/**
 * Fetches the configuration; on failure falls back to the stored or the publisher's fallback configuration
 */
internal class ConfigurationProvider(
    private val retrofitClient: ConsentApi,
    private val listener: ConfigurationListener?,
    private val configurationStore: ConfigurationStorage?,
    val publisherConfiguration: LRPrivacyManagerConfig
) {
    /**
     * Holds the last fetched or fallback configuration; null until fetchConfiguration has run.
     */
    var configuration: Configuration? = null

    /**
     * The version check must run before storeConfiguration overwrites the stored copy, or the
     * versions would always match; with no stored copy the listener is not told.
     */
    private suspend fun responseOk(response: Response<Configuration>): Boolean {
        // Notify when the fetched version differs from the stored one
        configurationStore?.getConfiguration()?.let {
            if (it.configurationVersion != response.body()?.configurationVersion ) {
                listener?.setConfigurationChanged(true)
            }
        }

        val body = response.body()
        configuration = body
        // A null body makes !! throw, which the catch in fetchConfiguration turns into the
        // fallback path.
        Configuration.setDefaultValues(body!!)
        configurationStore?.storeConfiguration(configuration)

        return true;
    }

    private suspend fun handleFetchingFailure(): Boolean {
        handleInvalidConfiguration()
        return true;
    }

    private suspend fun handleInvalidConfiguration(): Configuration? {
        logDebug("Fetching configuration failed with error response, trying with fallback configuration if application is started for the first time, otherwise use last good configuration")
        // The publisher fallback is used only when the store is absent or returns null, and is
        // then written back to the store.
        val storedConfig = configurationStore?.getConfiguration() ?: publisherConfiguration.fallbackConfiguration

        configuration = storedConfig
        configurationStore?.storeConfiguration(storedConfig)

        return storedConfig
    }

    private suspend fun responseForbidden(): Boolean {
        logError("Response code 403: Configuration authorization error, checking appId expiration time.")
        handleInvalidConfiguration()
        return false;
    }

    private suspend fun responseNotFound(): Boolean {
        logError("Response code 404: Configuration not found, checking appID expiration time.")
        handleInvalidConfiguration()
        return false;
    }

    suspend fun fetchConfiguration(): Boolean {
        logInfo("Fetching configuration list...")

        return GlobalScope.async(Dispatchers.IO) {
            try {
                val response = retrofitClient.configurationService.fetchConfiguration()
                logDebug("Configuration fetched: $response")

                // Every branch applies some configuration; only 403 and 404 report false, so other
                // error codes still return true.
                return@async when (response.code()) {
                    HttpStatus.FORBIDDEN.code -> responseForbidden()
                    HttpStatus.NOT_FOUND.code -> responseNotFound()
                    HttpStatus.OK.code -> responseOk(response)
                    else -> handleFetchingFailure()
                }
            }
            catch (e: Exception) {
                // Any exception takes the same fallback path and yields true.
                logError("Fetching configuration error. $e")
                return@async handleFetchingFailure();
            }
        }.await()
    }
}
