package app.gdpr.consent

import android.content.Context
import callback.ConsentCallback
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import logging.Logger2
import org.json.JSONException
import app.consent.AuditIdProvider
import app.consent.ConsentError
import storage.PromptStore
import java.io.IOException
import java.util.Date
import java.util.Locale

object ConsentManager {
    private val pendingCallbacks = mutableListOf<() -> Unit>()

    /**
     * Initializes on demand. The block runs at once if ready, otherwise it is queued until the
     * initialize callback fires.
     */
    fun runSafely(ctx: Context, block: () -> Unit) {
        if (!ready) initialize(ctx)
        if (ready) block() else pendingCallbacks.add(block)
    }

    private var ready: Boolean = false
    private var pendingCheck = false

    /**
     * Only consent counts here, not legitimate interest: "full" needs every purpose 1–10, and no
     * consent data gives "unknown".
     */
    fun getConsentStatus(): String {
        val consent = AuditIdProvider.consentData ?: return "unknown"
        val required = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
        return when {
            consent.purposesAllowed.containsAll(required) -> "full"
            consent.purposesAllowed.isEmpty() -> "no consent"
            else -> "partial"
        }

    }

    fun consentIsValid(): Boolean {
        val consent = AuditIdProvider.consentData ?: return false
        // Requires consent for purpose 1 and that purposes 1, 3 and 4 are not all covered by
        // consent or legitimate interest.
        return consent.purposesAllowed.toSet().contains(1) && !coreHasLegint()
    }

    fun coreHasLegint(): Boolean {
        val consent = AuditIdProvider.consentData ?: return false
        val allowed = consent.purposesAllowed.toSet()
        val legInt = consent.purposesLegIntAllowed.toSet()
        // Each of 1, 3 and 4 may come from either list, e.g. allowed {1} and legInt {3,4} gives
        // true.
        return (allowed union legInt)
            .containsAll(listOf(1, 3, 4))
    }

    fun initialize(ctx: Context) {
        val selmeMexConfig = LRPrivacyManagerConfig(
            "YOUR_APP_ID",
            Configuration(loadFallbackConfiguration(ctx))
        )
        AuditIdProvider.configure(selmeMexConfig)

        val deviceLanguage = Locale.getDefault().language
        AuditIdProvider.setLanguage(deviceLanguage)

        AuditIdProvider.initialize(ctx, object : ConsentCallback {
            override fun onResult(success: Boolean, error: ConsentError?) {
                // Queued blocks run and are cleared even when success is false.
                ready = success
                // run queued actions
                pendingCallbacks.forEach { it() }
                pendingCallbacks.clear()
                // Replays a check requested before readiness; if not ready, checkConsentAsync
                // defers it again.
                if (pendingCheck) {
                    pendingCheck = false
                    checkConsentAsync()
                }
            }
        })
    }

    var checkConsentRequested = false
        private set

    fun checkConsentAsync() {
        // checkConsentRequested stays false until the check is actually issued.
        if (!ready) {
            pendingCheck = true
            return
        }
        checkConsentRequested = true

        AuditIdProvider.checkConsent(object : ConsentCallback {
            override fun onResult(success: Boolean, error: ConsentError?) {
                if (!success) {
                    Logger2.warn(error?.message)
                }
            }
        })
    }

    /**
     * Throws before initialization. Returns true at most once per five days, and only when consent
     * is insufficient; it then records now as the prompt date.
     */
    fun shouldPrompt(): Boolean {
        if (!ready) {
            throw IllegalStateException("Selmemex not initialized yet!")
        }
        val calendar = java.util.Calendar.getInstance()
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -5)
        val fiveDaysAgo = calendar.time
        val lastPromptDate = PromptStore.lastPromptDate

        if (lastPromptDate.before(fiveDaysAgo)) {
            // Without consent data, returns false and leaves the prompt date unchanged.
            val data = AuditIdProvider.consentData ?: return false
            val consents = data.purposesAllowed.toSet() union data.purposesLegIntAllowed.toSet()
            // Purpose 1 needs consent, while 2, 7, 9 and 10 may be met by consent or legitimate
            // interest.
            if (data.purposesAllowed.toSet().contains(1) && // purpose 1
                consents.containsAll(listOf(2, 7, 9, 10))
            ) return false

            PromptStore.lastPromptDate = Date()
            return true
        } else {
            Logger2.info("Don't ask yet!")
            return false
        }
    }

    /**
     * Returns null when the asset cannot be read; the result is passed on to Configuration.
     */
    private fun loadFallbackConfiguration(ctx: Context): ByteArray? {
        var configurationBytes: ByteArray? = null
        try {
            val inputStream =
                ctx.resources.assets.open("gdpr-mobile-selmemex.json")
            configurationBytes = ByteArray(inputStream.available())
            inputStream.read(configurationBytes)
            inputStream.close()
        } catch (e: IOException) {
            Logger2.error(e, "Loading fallback configuration file from assets failed")
            return null
        } catch (e: JSONException) {
            Logger2.error(e, "Fallback configuration file is not a valid JSON")
            return null
        }
        Logger2.info("Prepared fallback configuration")
        return configurationBytes
    }
}
