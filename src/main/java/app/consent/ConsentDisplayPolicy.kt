/*
 * Decides whether the consent screen should show. GDPR status 0 dispatches a not-subject event and
 * answers no, and a missing or empty TC string answers yes. Otherwise a last-shown time, taken
 * from the decoded TC string or from the stored suppression timestamp, goes with the configuration
 * to isRedisplayDue, which also persists the next display time.
 */
package app.consent

import app.persistence.ConfigurationListener
import app.util.DateUtils
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.ConsentEvent
import consent.tcstring.TcStringDecoder

class ConsentDisplayPolicy {
    companion object {
        fun shouldShowConsent(
            configuration: Configuration?,
            sharedPreferencesStorage: ConfigurationListener
        ): Boolean {
            val gdprApplies = sharedPreferencesStorage.getGdprStatus()

            if (gdprApplies == 0) {
                LRPrivacyManagerHelper.dispatchEvent(ConsentEvent.NOT_SUBJECT_TO_GDPR)
                return false
            }

            val tcString = sharedPreferencesStorage.tcString ?: ""
            if (sharedPreferencesStorage.tcString.isNullOrEmpty()) {
                return true
            }

            val gdprData = TcStringDecoder().decode(tcString)
            // A failed decode or a missing field leaves 0, which makes isRedisplayDue return true.
            var savedTimestamp = gdprData?.coreSegment?.lastUpdated?.timeMillis ?: 0L

            if (configuration?.suppressUserInterface == false) {
                savedTimestamp = sharedPreferencesStorage.getSuppressionTimestamp()
            }

            // A null configuration always shows the screen.
            return configuration == null ||
                    isRedisplayDue(configuration, sharedPreferencesStorage, savedTimestamp)
        }

        private fun isRedisplayDue(
            configuration: Configuration,
            sharedPreferencesStorage: ConfigurationListener,
            lastShownTime: Long
        ): Boolean {
            // The stored next display time, where 0 means none has been saved yet.
            val nextDisplayTime = sharedPreferencesStorage.getNextDisplayTime()
            val daysDifferences = mutableListOf<Long>()

            if (sharedPreferencesStorage.isVendorChanged()) {
                // Each set flag adds its configured interval times 1000, and the matching
                // redisplayAfter value must be non-null or the !! throws.
                daysDifferences.add(configuration.redisplayAfter?.vendorChange!! * 1000)
            }

            if (sharedPreferencesStorage.isConfigChanged()) {
                daysDifferences.add(configuration.redisplayAfter?.configChange!! * 1000)
            }

            if (sharedPreferencesStorage.isAccepted()) {
                daysDifferences.add(configuration.redisplayAfter?.accept!! * 1000)
            }

            if (sharedPreferencesStorage.isRejected()) {
                daysDifferences.add(configuration.redisplayAfter?.reject!! * 1000)
            }

            // This 390-day upper bound in milliseconds (33,696,000,000) keeps the list non-empty,
            // so minOrNull always has a value.
            daysDifferences.add(390 * 24 * 60 * 60 * 1000L)

            val minDays = daysDifferences.minOrNull() ?: 0L

            if (lastShownTime == 0L || minDays == 0L) return true
            val nowMs = DateUtils.now().time
            val nextDisplayCandidate = lastShownTime + minDays

            // The stored time is set when absent and is only ever lowered. With 5,000 stored, a
            // candidate of 3,000 saves 3,000, while a candidate of 8,000 keeps 5,000.
            return if (nextDisplayTime == 0L) {
                sharedPreferencesStorage.setNextDisplayTime(nextDisplayCandidate)
                nowMs >= nextDisplayCandidate
            } else if (nextDisplayCandidate < nextDisplayTime) {
                sharedPreferencesStorage.setNextDisplayTime(nextDisplayCandidate)
                nowMs >= nextDisplayCandidate
            } else {
                nowMs >= nextDisplayTime
            }
        }
    }
}
