package app.log

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.OOBTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.configuration.Configuration
import consent.core.ConsentFlags
import consent.tcstring.TcStringData
import consent.tcstring.TcStringDecoder

class ConsentDataConverter {
    companion object {
        /**
         * Returns null only when both strings are absent. A null configuration still yields data,
         * but with no consent flags.
         */
        fun toConsentData(
            oobTCString: TcStringData?,
            cmpTCString: TcStringData?,
            configuration: Configuration?
        ): ConsentData? {
            if (oobTCString == null && cmpTCString == null) {
                return null
            }

            // Insertion-ordered sets. Ids from the out-of-band string come first, then the CMP
            // string's, and an id present in both is kept once.
            val vendorsConsented = LinkedHashSet<Int>()
            val purposesConsented = LinkedHashSet<Int>()
            val vendorsLegIntGiven = LinkedHashSet<Int>()
            val purposesLegIntGiven = LinkedHashSet<Int>()
            val featuresConsented = LinkedHashSet<Int>()

            oobTCString?.let {
                vendorsConsented.addAll(it.coreSegment.vendorsConsented)
                purposesConsented.addAll(it.coreSegment.purposesConsented)
                purposesLegIntGiven.addAll(it.coreSegment.purposesLegIntGiven)
                vendorsLegIntGiven.addAll(it.coreSegment.vendorsLegIntGiven)
                featuresConsented.addAll(it.coreSegment.featuresConsented)
            }

            cmpTCString?.let {
                // CMP ids are shifted by a fixed offset per set before merging, so CMP vendor 1
                // becomes 13 and CMP purpose 1 becomes 25.
                vendorsConsented.addAll(it.coreSegment.vendorsConsented.map { vendorId -> vendorId + 12 })
                purposesConsented.addAll(it.coreSegment.purposesConsented.map { vendorId -> vendorId + 24 })
                purposesLegIntGiven.addAll(it.coreSegment.purposesLegIntGiven.map { vendorId -> vendorId + 24 })
                vendorsLegIntGiven.addAll(it.coreSegment.vendorsLegIntGiven.map { vendorId -> vendorId + 10000 })
                featuresConsented.addAll(it.coreSegment.featuresConsented.map { vendorId -> vendorId + 10000 })
            }

            val pubPurposesConsented = HashSet<Int>()
                .apply {
                    oobTCString?.let { addAll(it.publisherTc?.purposeConsents ?: emptySet()) }
                    // Uses the same +24 shift as the CMP core purposes.
                    cmpTCString?.let { addAll(it.publisherTc?.purposeConsents?.map { p -> p + 24 } ?: emptySet()) }
                }

            val pubPurposesLegIntGiven = HashSet<Int>()
                .apply {
                    oobTCString?.let { addAll(it.publisherTc?.purposeLegInts ?: emptySet()) }
                    cmpTCString?.let { addAll(it.publisherTc?.purposeLegInts?.map { p -> p + 24 } ?: emptySet()) }
                }

            // True when some publisher purpose is consented or locked purposes are configured, and
            // the configured purposes are non-empty. A null configuration makes it false.
            val hasRequiredConsented = (!pubPurposesConsented.isEmpty() || !configuration?.consentDataConfig?.publisher?.lockedPurposes.isNullOrEmpty())
                && !configuration?.consentDataConfig?.publisher?.purposes.isNullOrEmpty()

            val hasRequiredLegIntGiven = (!pubPurposesLegIntGiven.isEmpty() || !configuration?.consentDataConfig?.publisher?.lockedPurposes.isNullOrEmpty())
                && !configuration?.consentDataConfig?.publisher?.legIntPurposes.isNullOrEmpty()

            // Flags are set only when the publisher config exists and enabled is exactly true.
            val consentFlags = if (configuration?.consentDataConfig?.publisher?.enabled == true) {
                ConsentFlags(hasRequiredConsented, hasRequiredLegIntGiven)
            } else null

            return ConsentData(
                vendorsConsented,
                purposesConsented,
                purposesLegIntGiven,
                vendorsLegIntGiven,
                featuresConsented,
                consentFlags
            )
        }

        /**
         * Copies fields one to one. Disclosed vendors go before allowed vendors, and missing
         * optional segments pass through as null.
         */
        fun toTCStringDataRequest(tcStringData: TcStringData): TCStringDataRequest = TCStringDataRequest(
            CoreTCStringData(
                tcStringData.coreSegment.created.timeMillis,
                tcStringData.coreSegment.lastUpdated.timeMillis,
                tcStringData.coreSegment.consentRecord,
                tcStringData.coreSegment.consentScreen,
                tcStringData.coreSegment.consentLanguage,
                tcStringData.coreSegment.policyVersion,
                tcStringData.coreSegment.publisherCountryCode,
                tcStringData.coreSegment.vendorListVersion,
                tcStringData.coreSegment.tcfPolicyVersion,
                tcStringData.coreSegment.isServiceSpecific,
                tcStringData.coreSegment.vendorsConsented,
                tcStringData.coreSegment.purposesConsented,
                tcStringData.coreSegment.purposesLegIntGiven,
                tcStringData.coreSegment.specialFeatureOptIns,
                tcStringData.coreSegment.purposesFlexClaims,
                tcStringData.coreSegment.vendorsLegIntGiven,
                tcStringData.coreSegment.featuresConsented,
                tcStringData.coreSegment.isConsentStringNoCookies,
            ),
            OOBTCStringData(tcStringData.disclosedVendors?.vendorIds),
            OOBTCStringData(tcStringData.allowedVendors?.vendorIds),
            PublisherTCStringData(
                tcStringData.publisherTc?.purposeConsents,
                tcStringData.publisherTc?.purposeLegInts,
                tcStringData.publisherTc?.customPurposeConsents,
                tcStringData.publisherTc?.customPurposeLegInts,
            )

        )


        /**
         * Keeps entries with at least one of identifier, type, domain or purposes set. Null
         * entries are dropped, and a null list returns null.
         */
        fun filterDisclosures(disclosures: List<Disclosure?>?): List<Disclosure?>? {
            return disclosures
                ?.filter { it?.identifier != null || it?.type != null || it?.domain != null || it?.purposes != null }
        }

        /**
         * True when either string's last-updated time in milliseconds exceeds vendorListVersion. A
         * null or empty string counts as 0.
         */
        fun isVendorListNewer(vendorListVersion: Long, oob: String?, cmp: String?): Boolean {
            val oobTCStringData = if (oob.isNullOrEmpty()) null else TcStringDecoder().decode(oob)
            val cmpTCStringData = if (cmp.isNullOrEmpty()) null else TcStringDecoder().decode(cmp)

            return (oobTCStringData?.coreSegment?.lastUpdated?.timeMillis ?: 0L) > vendorListVersion ||
                    (cmpTCStringData?.coreSegment?.lastUpdated?.timeMillis ?: 0L) > vendorListVersion
        }
    }
}
