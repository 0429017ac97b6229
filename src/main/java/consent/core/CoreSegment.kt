/*
 * Read-only view of a TC string's core segment: its metadata, timestamps, and the sets of purpose,
 * vendor and special-feature ids, with toByteArray returning the encoded bits.
 */
package consent.core

import app.log.Timestamp
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry

/** The core segment of a TC string. */
interface CoreSegment {
    val consentLanguage: String
    val cmpId: Int
    val cmpVersion: Int
    val consentScreen: Int
    val created: Timestamp
    val lastUpdated: Timestamp
    /**
     * Each set holds the ids whose bit is on.
     */
    val purposeConsents: Set<Int>
    val purposeLegitimateInterests: Set<Int>
    val vendorConsents: Set<Int>
    val legitimateInterestVendors: Set<Int>
    val specialFeatureOptIns: Set<Int>
    val tcfPolicyVersion: Int
    val isServiceSpecific: Boolean
    val useNonStandardStacks: Boolean
    val publisherRestrictions: Set<PublisherRestrictionEntry>
    val purposeOneTreatment: Boolean
    val publisherCountryCode: String
    val vendorListVersion: Int
    fun toByteArray(): ByteArray
}
