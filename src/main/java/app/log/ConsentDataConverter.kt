/*
 * Merges two optional TC string decodings, one out-of-band and one from the CMP, into a single
 * ConsentData of allowed vendor, purpose and special-feature ids, plus publisher flags.
 * Out-of-band ids are copied as they are, while CMP ids are shifted into separate numeric bands so
 * both sources can share one set. Publisher purposes from both strings are pooled and, with the
 * configuration's publisher settings, decide whether ConsentFlags is built.
 */
package app.log

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.core.ConsentFlags
import consent.tcstring.TcStringData

class ConsentDataConverter {
    companion object {
        fun toConsentData(
            oobTCString: TcStringData?,
            cmpTCString: TcStringData?,
            configuration: Configuration?
        ): ConsentData? {
            // The result is null only when both inputs are null; one string alone still yields a
            // full result without the other source's ids.
            if (oobTCString == null && cmpTCString == null) {
                return null
            }

            // LinkedHashSet keeps insertion order, so out-of-band ids come first and shifted CMP
            // ids follow, and an id added twice is kept once.
            val vendorsConsented = LinkedHashSet<Int>()
            val purposesConsented = LinkedHashSet<Int>()
            val vendorsLegIntGiven = LinkedHashSet<Int>()
            val purposesLegIntGiven = LinkedHashSet<Int>()
            val featuresConsented = LinkedHashSet<Int>()

            oobTCString?.let {
                vendorsConsented.addAll(it.coreSegment.vendorConsents)
                purposesConsented.addAll(it.coreSegment.purposeConsents)
                purposesLegIntGiven.addAll(it.coreSegment.purposeLegitimateInterests)
                vendorsLegIntGiven.addAll(it.coreSegment.legitimateInterestVendors)
                featuresConsented.addAll(it.coreSegment.specialFeatureOptIns)
            }

            cmpTCString?.let {
                // CMP ids are shifted by the offsets of Consent.Constants before merging, so CMP
                // vendor 1 becomes 10001, CMP purpose 1 becomes 25 and CMP feature 1 becomes 13.
                vendorsConsented.addAll(it.coreSegment.vendorConsents.map { vendorId -> vendorId + 10000 })
                purposesConsented.addAll(it.coreSegment.purposeConsents.map { vendorId -> vendorId + 24 })
                purposesLegIntGiven.addAll(it.coreSegment.purposeLegitimateInterests.map { vendorId -> vendorId + 24 })
                vendorsLegIntGiven.addAll(it.coreSegment.legitimateInterestVendors.map { vendorId -> vendorId + 10000 })
                featuresConsented.addAll(it.coreSegment.specialFeatureOptIns.map { vendorId -> vendorId + 12 })
            }

            // Publisher purposes use the same +24 shift as core purposes, so CMP publisher purpose
            // 3 is stored as 27; a missing publisherTc adds nothing.
            val pubPurposesConsented = HashSet<Int>()
                .apply {
                    oobTCString?.let { addAll(it.publisherTc?.purposeConsents ?: emptySet()) }
                    cmpTCString?.let { addAll(it.publisherTc?.purposeConsents?.map { p -> p + 24 } ?: emptySet()) }
                }

            val pubPurposesLegIntGiven = HashSet<Int>()
                .apply {
                    oobTCString?.let { addAll(it.publisherTc?.purposeLegInts ?: emptySet()) }
                    cmpTCString?.let { addAll(it.publisherTc?.purposeLegInts?.map { p -> p + 24 } ?: emptySet()) }
                }

            // True when a publisher purpose consent exists or locked purposes are configured, and
            // the purpose list is non-empty; e.g. no consents, lockedPurposes [1] and purposes [2]
            // gives true.
            val hasRequiredConsented = (!pubPurposesConsented.isEmpty() || !configuration?.consentDataConfig?.publisher?.lockedPurposes.isNullOrEmpty())
                && !configuration?.consentDataConfig?.publisher?.purposes.isNullOrEmpty()

            // Same rule for legitimate interest, checked against legIntPurposes; a null
            // configuration makes both flags false.
            val hasRequiredLegIntGiven = (!pubPurposesLegIntGiven.isEmpty() || !configuration?.consentDataConfig?.publisher?.lockedPurposes.isNullOrEmpty())
                && !configuration?.consentDataConfig?.publisher?.legIntPurposes.isNullOrEmpty()

            // Flags exist only when publisher.enabled is exactly true; a null configuration or
            // null step gives a null publisherTransparencyConsent.
            val consentFlags = if (configuration?.consentDataConfig?.publisher?.enabled == true) {
                ConsentFlags(hasRequiredConsented, hasRequiredLegIntGiven)
            } else null

            return ConsentData(
                vendorsAllowed = vendorsConsented,
                purposesAllowed = purposesConsented,
                purposesLegIntAllowed = purposesLegIntGiven,
                vendorLegIntAllowed = vendorsLegIntGiven,
                specialFeaturesAllowed = featuresConsented,
                publisherTransparencyConsent = consentFlags
            )
        }
    }
}
