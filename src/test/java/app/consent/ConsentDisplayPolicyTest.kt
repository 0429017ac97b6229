/*
 * Checks when ConsentDisplayPolicy.shouldShowConsent asks for consent again. Each case builds its
 * own ConsentState around an encoded TC string dated some days back, and may mark a vendor change,
 * a configuration change or GDPR as not applying. It then compares the expected answer with the
 * redisplay periods of the shared configuration. The last test expects a 390-day ceiling even when
 * the accept period is longer.
 */
package app.consent

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.consent2.ConsentState
import app.log.Timestamp
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.RedisplayAfter
import consent.tcstring.TcStringBuilder
import consent.tcstring.TcStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentDisplayPolicyTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * Counter that gives each built state its own preferences file, so no case sees values another
     * case stored.
     */
    private var stores = 0
    // Redisplay periods in seconds: vendor change 10 days, config change 20, accept 300, reject 30.
    private val configuration = Configuration(redisplayAfter = RedisplayAfter(10 * 86400L, 20 * 86400L, 300 * 86400L, 30 * 86400L))

    /** A store holding a consent given daysAgo days ago (purpose 1 allowed when accepted). */
    private fun state(daysAgo: Long, accepted: Boolean): ConsentState {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("store${stores++}", 0)
        // Dates the record daysAgo days back; for 100 days that is 8,640,000,000 ms before now.
        val time = Timestamp.fromMillis(System.currentTimeMillis() - daysAgo * day)
        val purposes = if (accepted) mutableSetOf(1) else mutableSetOf()
        val data = TcStringBuilder().setConsentRecordCreated(time).setConsentRecordLastUpdated(time)
            .setCmpId(3).setCmpVersion(1).setConsentScreenId(1).setConsentLanguage("en")
            .setVendorListVersion(1).setTcfPolicyVersion(4).setServiceSpecific(true).setUseNonStandardStacks(false)
            .setSpecialFeaturesOptIn(mutableSetOf()).setPurposesConsent(purposes).setPurposesLITransparency(mutableSetOf())
            .setPurposeOneTreatment(false).setPublisherCountryCode("NL").setVendorsBitField(setOf())
            .setVendorLegIntsBitField(setOf()).setPubRestrictions(setOf()).build()
        return ConsentState(prefs, null).apply {
            tcString = TcStringEncoder().encode(data)
            purposesConsent = if (accepted) "1" else "0"
            setGdprApplies(1)
        }
    }

    private fun show(state: ConsentState, conf: Configuration? = configuration) =
        ConsentDisplayPolicy.shouldShowConsent(conf, state)

    @Test
    fun acceptedAndRejectedConsentsAreShownAgainAfterTheirPeriod() {
        // 100 days is inside the 300-day accept period and 301 is past it; for rejections the same
        // split falls at 30 days.
        assertEquals(false, show(state(100, accepted = true)))
        assertEquals(true, show(state(301, accepted = true)))
        assertEquals(false, show(state(20, accepted = false)))
        assertEquals(true, show(state(31, accepted = false)))
        // An empty preferences file holds no consent at all, and the test expects the prompt to be
        // shown for it.
        val none = ConsentState(RuntimeEnvironment.getApplication().getSharedPreferences("none", 0), null)
        assertEquals(true, show(none))
        // With GDPR marked as not applying, even a 400-day-old consent is not shown again.
        assertEquals(false, show(state(400, accepted = true).apply { setGdprApplies(0) }))
    }

    @Test
    fun vendorOrConfigurationChangesShortenThePeriod() {
        // A vendor change shortens the limit to 10 days, so 11 days is enough; a configuration
        // change alone needs 20, so 11 days is not and 21 is.
        assertEquals(true, show(state(11, accepted = true).apply { onVendorsChanged(true) }))
        assertEquals(false, show(state(11, accepted = true).apply { setConfigurationChanged(true) }))
        assertEquals(true, show(state(21, accepted = true).apply { setConfigurationChanged(true) }))
    }

    @Test
    fun noConsentIsKeptLongerThan390Days() {
        // Only the accept period is given, set to 1000 days; the other periods take their
        // defaults.
        val long = Configuration(redisplayAfter = RedisplayAfter(accept = 1000 * 86400L))
        assertEquals(false, show(state(389, accepted = true), long))
        assertEquals(true, show(state(391, accepted = true), long))
    }
}
