/*
 * Builds a TC string model with TcStringBuilder, encodes it with TcStringEncoder and decodes the
 * result with TcStringDecoder. It then checks that these come back unchanged: purpose consents,
 * legitimate interests, special features, vendor consents and legitimate-interest vendors,
 * publisher restrictions, header fields and the publisher TC segment.
 */
package consent.tcstring

import app.log.Timestamp
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import consent.publisher.PublisherTcData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TcStringRoundTripTest {
    @Test
    fun builtStringDecodesToTheSameConsents() {
        // Vendors in an order whose first id is not the highest; 600 makes ranges the shorter encoding.
        val vendors = linkedSetOf(21, 2, 3, 1, 600)
        // Created and last-updated times differ by 500000 ms. Only lastUpdated is read back, so
        // the check tells the two fields apart.
        val data = TcStringBuilder()
            .setConsentRecordCreated(Timestamp.fromMillis(1_700_000_000_000))
            .setConsentRecordLastUpdated(Timestamp.fromMillis(1_700_000_500_000))
            .setCmpId(3).setCmpVersion(1).setConsentScreenId(2).setConsentLanguage("nl")
            .setVendorListVersion(77).setTcfPolicyVersion(4)
            .setServiceSpecific(true).setUseNonStandardStacks(false)
            .setSpecialFeaturesOptIn(mutableSetOf(1))
            .setPurposesConsent(mutableSetOf(1, 3, 4))
            .setPurposesLITransparency(mutableSetOf(2, 7, 10))
            .setPurposeOneTreatment(false).setPublisherCountryCode("NL")
            .setVendorsBitField(vendors)
            .setVendorLegIntsBitField(setOf(4, 8))
            .setPubRestrictions(setOf(PublisherRestrictionEntry(2, 1, setOf(1, 4))))
            .setPublisherTc(PublisherTcData(setOf(1, 2), setOf(7), 2, setOf(2), setOf(1)))
            .build()

        val decoded = TcStringDecoder().decode(TcStringEncoder().encode(data))!!
        val core = decoded.coreSegment
        assertEquals(setOf(1, 3, 4), core.purposeConsents)
        assertEquals(setOf(2, 7, 10), core.purposeLegitimateInterests)
        assertEquals(setOf(1), core.specialFeatureOptIns)
        // Set equality ignores order, so this checks membership, including 600, not the insertion
        // order of the linked set.
        assertEquals(vendors, core.vendorConsents)
        assertEquals(setOf(4, 8), core.legitimateInterestVendors)
        assertEquals(setOf(PublisherRestrictionEntry(2, 1, setOf(1, 4))), core.publisherRestrictions)
        // Expected order is cmpId 3, cmpVersion 1, consentScreen 2, vendorListVersion 77 and
        // tcfPolicyVersion 4, as set on the builder.
        assertEquals(listOf(3, 1, 2, 77, 4), listOf(core.cmpId, core.cmpVersion, core.consentScreen, core.vendorListVersion, core.tcfPolicyVersion))
        assertEquals("nl" to "NL", core.consentLanguage to core.publisherCountryCode)
        assertEquals(1_700_000_500_000, core.lastUpdated.timeMillis)
        // The !! fails the test if the publisher TC segment is lost in encoding or decoding.
        val publisher = decoded.publisherTc!!
        // PublisherTcData's third argument, 2, is not compared here.
        assertEquals(listOf(setOf(1, 2), setOf(7), setOf(2), setOf(1)), listOf(publisher.purposeConsents,
            publisher.purposeLegInts, publisher.customPurposeConsents, publisher.customPurposeLegInts))
    }
}
