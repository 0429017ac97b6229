/*
 * Wraps the consent SDK helper in a singleton that configures it from a bundled JSON asset,
 * initializes it with the device language, and answers queries about granted purposes. The ready
 * and initializing flags gate the work: runWhenReady and requestConsentCheck hold back until the
 * SDK's initialize callback fires, which drains queued blocks and replays a deferred check.
 * Queries return a neutral value when the helper has no consent data, and the prompt check stores
 * its last-shown date in PromptStore to throttle itself.
 */
package app.gdpr.consent

import android.content.Context
import app.consent.ConsentCallback
import app.log.logError
import app.log.logInfo
import app.log.logWarning
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import org.json.JSONException
import app.consent.LRPrivacyManagerHelper
import app.consent.ConsentError
import consent.ConsentListener
import storage.PromptStore
import java.io.IOException
import java.util.Date
import java.util.Locale

object ConsentManager {
    /**
     * Blocks queued by runWhenReady before the SDK reports completion; they are run and cleared in
     * the initialize callback.
     */
    private val pendingCallbacks = mutableListOf<() -> Unit>()

    @JvmStatic
    fun runWhenReady(ctx: Context, block: () -> Unit) {
        // Starts initialization once; calls made while it is in progress only queue their block.
        if (!ready && !initializing) initialize(ctx)
        // If initialization fails, the queued blocks still run and ready stays false, so the next
        // call starts initialization again.
        if (ready) block() else pendingCallbacks.add(block)
    }

    private var ready: Boolean = false
    private var initializing = false
    /**
     * Set when requestConsentCheck arrives before readiness, so the initialize callback can replay
     * it.
     */
    private var pendingCheck = false

    @JvmStatic
    fun getConsentStatus(): String {
        val consent = LRPrivacyManagerHelper.getConsentData() ?: return "unknown"
        // Purposes 1 through 10 must all be allowed for "full"; e.g. allowed [1, 2, 3] gives
        // "partial" and [] gives "no consent".
        val required = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
        return when {
            consent.purposesAllowed.containsAll(required) -> "full"
            consent.purposesAllowed.isEmpty() -> "no consent"
            else -> "partial"
        }

    }

    @JvmStatic
    fun hasPurposeOneConsent(): Boolean {
        val consent = LRPrivacyManagerHelper.getConsentData() ?: return false
        // Requires consent for purpose 1, whether or not purposes 1, 3 and 4 are all covered by
        // consent or legitimate interest.
        return consent.purposesAllowed.toSet().contains(1)
    }

    @JvmStatic
    fun hasLegIntForCorePurposes(): Boolean {
        val consent = LRPrivacyManagerHelper.getConsentData() ?: return false
        // A purpose counts if it is granted by either consent or legitimate interest; e.g. allowed
        // {1} with legInt {3, 4} returns true.
        val allowed = consent.purposesAllowed.toSet()
        val legInt = consent.purposesLegIntAllowed.toSet()
        return (allowed union legInt)
            .containsAll(listOf(1, 3, 4))
    }

    fun initialize(ctx: Context) {
        initializing = true
        // The fallback bytes are null if the asset failed to load.
        val selmeMexConfig = LRPrivacyManagerConfig(
            "YOUR_APP_ID",
            Configuration(loadFallbackConfiguration(ctx))
        )
        LRPrivacyManagerHelper.configure(selmeMexConfig)

        // Only the language part of the locale is used, e.g. "en" for en-US.
        val deviceLanguage = Locale.getDefault().language
        LRPrivacyManagerHelper.setLanguageCode(deviceLanguage)

        LRPrivacyManagerHelper.initialize(ctx, object : ConsentCallback {
            override fun onComplete(success: Boolean, error: ConsentError?) {
                // Readiness follows the outcome, and initializing clears either way, so a failed
                // attempt can be retried.
                ready = success
                initializing = false
                // run queued actions
                pendingCallbacks.forEach { it() }
                pendingCallbacks.clear()
                // Replays a check requested before readiness; if not ready, requestConsentCheck
                // defers it again.
                if (pendingCheck) {
                    pendingCheck = false
                    requestConsentCheck()
                }
            }
        })
    }

    /**
     * Set only once a consent check is actually issued; a deferred request leaves it unchanged.
     */
    var checkConsentRequested = false
        private set

    @JvmStatic
    fun requestConsentCheck() {
        if (!ready) {
            pendingCheck = true
            return
        }
        checkConsentRequested = true

        LRPrivacyManagerHelper.requestConsentData(object : ConsentCallback {
            override fun onComplete(success: Boolean, error: ConsentError?) {
                if (!success) {
                    // Failures are only logged and not reported to the caller.
                    logWarning(error?.message)
                }
            }
        })
    }

    /**
     * False before initialization (the SDK cannot show its consent screens then). Returns true at
     * most once per five days, and only when consent is insufficient; it then records now as the
     * prompt date.
     */
    @JvmStatic
    fun shouldShowConsentPrompt(): Boolean {
        if (!ready) {
            logWarning("Selmemex not initialized yet!")
            return false
        }
        val calendar = java.util.Calendar.getInstance()
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -5)
        val fiveDaysAgo = calendar.time
        val lastPromptDate = PromptStore.lastPromptDate

        // Prompts only when the stored date is strictly older than the current time minus five
        // days.
        if (lastPromptDate.before(fiveDaysAgo)) {
            // With no consent data it returns false without updating the prompt date.
            val data = LRPrivacyManagerHelper.getConsentData() ?: return false
            val consents = data.purposesAllowed.toSet() union data.purposesLegIntAllowed.toSet()
            // Consent is sufficient when purpose 1 has explicit consent and 2, 7, 9 and 10 each
            // have consent or legitimate interest; e.g. allowed {1, 2} with legInt {7, 9, 10}
            // returns false.
            if (data.purposesAllowed.toSet().contains(1) && // purpose 1
                consents.containsAll(listOf(2, 7, 9, 10))
            ) return false

            PromptStore.lastPromptDate = Date()
            return true
        } else {
            logInfo("Don't ask yet!")
            return false
        }
    }

    private fun loadFallbackConfiguration(ctx: Context): ByteArray? {
        var configurationBytes: ByteArray? = null
        try {
            val inputStream =
                ctx.resources.assets.open("gdpr-mobile-selmemex.json")
            configurationBytes = ByteArray(inputStream.available())
            inputStream.read(configurationBytes)
            inputStream.close()
        } catch (e: IOException) {
            // An I/O failure yields null, which initialize passes on to Configuration.
            logError("Loading fallback configuration file from assets failed: $e")
            return null
        } catch (e: JSONException) {
            logError("Fallback configuration file is not a valid JSON: $e")
            return null
        }
        logInfo("Prepared fallback configuration")
        return configurationBytes
    }

    /** The listener gets the SDK's events and errors (one listener: a new one replaces the last). */
    fun registerConsentListener(listener: ConsentListener) {
        LRPrivacyManagerHelper.setUiCallback(listener)
    }

    fun retrieveAuditId(): String? = LRPrivacyManagerHelper.getAuditId()
}
