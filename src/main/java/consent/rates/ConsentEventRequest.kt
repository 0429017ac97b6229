/*
 * Builds one AuditLog from the helper's audit id, the configured app id, the stored TC string, the
 * origin's enum name and the current time, then sends it through the given ConsentApi. Any missing
 * provider leaves its field null instead of stopping the send.
 */
package consent.rates

import app.consent.ConfigurationProvider
import app.consent.LRPrivacyManagerHelper
import app.gdpr.api.ConsentApi
import app.log.logWarning
import app.persistence.ConfigurationListener
import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import consent.ConsentListener
import database.LocalStorage

/**
 * The audit record of one consent change (audit id, TC string, origin, time), sent to the logs host.
 */
internal class ConsentEventRequest(
    private val listener: ConsentListener?,
    private val preferences: ConfigurationListener?,
    private val configurationProvider: ConfigurationProvider?,
    private val storage: LocalStorage?,
    private val vendorList: VendorList?,
    private val eventOrigin: EventOrigin,
) {
    /**
     * Suspends for the send, so the caller's coroutine scope decides when it runs and whether it
     * can be cancelled.
     */
    suspend fun execute(api: ConsentApi) {
        val log = AuditLog(
            auditId = LRPrivacyManagerHelper.getAuditId(),
            appId = configurationProvider?.publisherConfiguration?.appId,
            tcString = preferences?.tcString,
            eventOrigin = eventOrigin.name,
            timestamp = System.currentTimeMillis(),
        )
        // Any Exception from the send is logged as a warning and swallowed, so execute always
        // returns normally.
        try {
            api.logsService.sendAuditLog(log)
        } catch (e: Exception) {
            logWarning("Sending audit log failed: $e")
        }
    }
}
