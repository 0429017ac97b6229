/*
 * Builds one record from the consent state, the configuration and the vendor list, and posts it
 * through the logs service. Any of these that is null just leaves its fields null. Only a
 * successful response stores the day and dispatches DAU_LOG_SENT. An error response or an
 * exception stores nothing, so a later call sends the record again.
 */
package analytics

import app.consent.ConfigurationProvider
import app.consent.LRPrivacyManagerHelper
import app.consent2.ConsentState
import app.gdpr.api.ConsentApi
import app.log.logWarning
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.VendorList
import consent.ConsentEvent
import util.PreferenceKeys
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Sends the daily-active-user record of this installation to the logs host, and records the day
 * so that it is sent once a day.
 */
internal class DauReporter(
    private val state: ConsentState?,
    private val configurationProvider: ConfigurationProvider?,
    private val vendorList: VendorList?,
) {
    suspend fun send(api: ConsentApi, storage: ConsentState?) {
        // One Calendar supplies both the formatted day and the day of year, so the two always
        // agree.
        val today = Calendar.getInstance()
        val log = DauLog(
            auditId = state?.getAuditId(),
            appId = configurationProvider?.publisherConfiguration?.appId,
            cmpId = configurationProvider?.configuration?.cmpId,
            cmpVersion = PreferenceKeys.getCmpVersion(),
            configurationVersion = configurationProvider?.configuration?.configurationVersion,
            vendorListVersion = vendorList?.vendorListVersion,
            day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.time),
        )
        try {
            if (api.logsService.sendDauLog(log).isSuccessful) {
                // The day is written to storage, which may differ from state, as a day of year (1
                // to 366) with no year.
                storage?.setLastActiveDay(today.get(Calendar.DAY_OF_YEAR))
                LRPrivacyManagerHelper.dispatchEvent(ConsentEvent.DAU_LOG_SENT)
            }
        } catch (e: Exception) {
            logWarning("Sending daily active user log failed: $e")
        }
    }
}
