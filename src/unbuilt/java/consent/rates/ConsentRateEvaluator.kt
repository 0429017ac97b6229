/*
 * Classifies a user's stored consent into a ConsentRatesEvent and turns that class into a
 * listener's granted and denied flags. evaluateConsent returns early when GDPR is flagged off, a
 * string is empty or the vendor list is missing. Otherwise it decodes the standard and custom
 * consent strings and builds sets of required ids from the vendor list and publisher
 * configuration. It also builds sets of granted ids from the decoded strings, then compares each
 * required set with its granted set. applyConsentType takes the resulting event separately, and
 * the object keeps no state between the two calls.
 */
package consent.rates

import app.consent.ConfigurationProvider
import app.persistence.ConfigurationListener
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorList
import consent.tcstring.TcStringDecoder

internal object ConsentRateEvaluator {

    fun evaluateConsent(
        consentString: String,
        customConsentString: String,
        list: VendorList?,
        configurationProvider: ConfigurationProvider?,
        gdprFlag: Int?,
        gdprApplies: Boolean?
    ): ConsentRatesEvent {
        // This runs before the string checks, so GDPR_NOT_APPLIED wins even when both strings are
        // empty. A null or false gdprApplies skips it whatever gdprFlag holds.
        if (gdprApplies == true && gdprFlag == 0) {
            return ConsentRatesEvent.GDPR_NOT_APPLIED
        }

        // Neither string is decoded unless both are non-empty.
        if (consentString.isEmpty() || customConsentString.isEmpty()) {
            return ConsentRatesEvent.UNKNOWN
        }

        // The results are read through safe calls below, so a null decode result adds only empty
        // sets.
        val consent = TcStringDecoder().decode(consentString)
        val customConsent = TcStringDecoder().decode(customConsentString)

        // The list is checked after both decodes, so a null list returns UNKNOWN whatever the
        // strings contain.
        if (list == null) {
            return ConsentRatesEvent.UNKNOWN
        }

        // A vendor counts as needing consent when its purposes list is non-empty. A null
        // vendorsList gives an empty set.
        val tcMandatoryConsentVendorIds = list.vendorsList
            ?.filter { !it.purposes.isNullOrEmpty() }
            ?.map { it.id }
            ?.toSet().orEmpty()
        // A vendor counts here when it declares either legIntPurposes or specialPurposes.
        val tcMandatoryLegIntVendorIds = list.vendorsList
            ?.filter { !it.legIntPurposes.isNullOrEmpty() || !it.specialPurposes.isNullOrEmpty() }
            ?.map { it.id }
            ?.toSet().orEmpty()
        // This is the union over all vendors. For example, vendors with purposes [1,2] and [2,3]
        // give {1,2,3}.
        val tcMandatoryConsentPurposeIds = list.vendorsList
            ?.flatMap { it.purposes.orEmpty() }
            ?.toSet().orEmpty()
        val tcMandatoryLegIntPurposeIds = list.vendorsList
            ?.flatMap { it.legIntPurposes.orEmpty() }
            ?.toSet().orEmpty()

        // Publisher purposes are required only when publisher.enabled is exactly true. Otherwise
        // the set is empty, and any publisher consent found in the strings makes the matching
        // check below fail.
        val csMandatoryConsentPurposeIds = if (configurationProvider?.configuration?.consentDataConfig?.publisher?.enabled == true) {
            configurationProvider.configuration?.consentDataConfig?.publisher?.purposes?.map { it.toInt() }?.toSet().orEmpty()
        } else {
            emptySet()
        }
        val csMandatoryLegIntPurposeIds = if (configurationProvider?.configuration?.consentDataConfig?.publisher?.enabled == true) {
            configurationProvider.configuration?.consentDataConfig?.publisher?.legIntPurposes?.map { it.toInt() }?.toSet().orEmpty()
        } else {
            emptySet()
        }

        // Ids from the custom consent string are shifted (vendors by 10000, purposes by 24) so they don't collide
        val userConsentStatusForTcVendors = consent?.coreSegment?.vendors.orEmpty().plus(
            customConsent?.coreSegment?.vendors?.map { it + 10000 }.orEmpty()
        )
        // This set is built from specialFeatures but offset by 10000 like vendor ids, and it is
        // compared against legitimate-interest vendor ids.
        val userLegIntStatusForTcVendors = consent?.coreSegment?.specialFeatures.orEmpty().plus(
            customConsent?.coreSegment?.specialFeatures?.map { it + 10000 }.orEmpty()
        )
        val userConsentStatusForTcPurposes = consent?.coreSegment?.purposes.orEmpty().plus(
            customConsent?.coreSegment?.purposes?.map { it + 24 }.orEmpty()
        )
        val userLegIntStatusForTcPurposes = consent?.coreSegment?.legInts.orEmpty().plus(
            customConsent?.coreSegment?.legInts?.map { it + 24 }.orEmpty()
        )
        val userConsentStatusForCsPurposes = consent?.publisherTc?.consents.orEmpty().plus(
            customConsent?.publisherTc?.consents?.map { it + 24 }.orEmpty()
        )
        val userLegIntStatusForCsPurposes = consent?.publisherTc?.legInts.orEmpty().plus(
            customConsent?.publisherTc?.legInts?.map { it + 24 }.orEmpty()
        )

        // Each check is set equality in both directions, so extra grants fail just like missing
        // ones. For example, required {1,2} against granted {1,2,10001} is false.
        val consentsMatchVendor = tcMandatoryConsentVendorIds.containsAll(userConsentStatusForTcVendors) &&
            userConsentStatusForTcVendors.containsAll(tcMandatoryConsentVendorIds)
        val legIntsMatchVendor = tcMandatoryLegIntVendorIds.containsAll(userLegIntStatusForTcVendors) &&
            userLegIntStatusForTcVendors.containsAll(tcMandatoryLegIntVendorIds)
        val consentMatchPurposes = tcMandatoryConsentPurposeIds.containsAll(userConsentStatusForTcPurposes) &&
            userConsentStatusForTcPurposes.containsAll(tcMandatoryConsentPurposeIds)
        val legIntMatchPurposes = tcMandatoryLegIntPurposeIds.containsAll(userLegIntStatusForTcPurposes) &&
            userLegIntStatusForTcPurposes.containsAll(tcMandatoryLegIntPurposeIds)
        val csConsentsMatchPurposes = csMandatoryConsentPurposeIds.containsAll(userConsentStatusForCsPurposes) &&
            userConsentStatusForCsPurposes.containsAll(csMandatoryConsentPurposeIds)
        val csLegIntsMatchPurposes = csMandatoryLegIntPurposeIds.containsAll(userLegIntStatusForCsPurposes) &&
            userLegIntStatusForCsPurposes.containsAll(csMandatoryLegIntPurposeIds)

        return when {
            // Every consent, special-feature and publisher field in both strings must be null or
            // empty. Core legInts may still be present, but only when no vendor requires
            // legitimate-interest purposes.
            consent?.coreSegment?.vendors.isNullOrEmpty() &&
                customConsent?.coreSegment?.vendors.isNullOrEmpty() &&
                consent?.coreSegment?.purposes.isNullOrEmpty() &&
                customConsent?.coreSegment?.purposes.isNullOrEmpty() &&
                consent?.coreSegment?.specialFeatures.isNullOrEmpty() &&
                customConsent?.coreSegment?.specialFeatures.isNullOrEmpty() &&
                (tcMandatoryLegIntPurposeIds.isNotEmpty() &&
                    consent?.coreSegment?.legInts.orEmpty().union(customConsent?.coreSegment?.legInts.orEmpty()).isNotEmpty())
                    .not() &&
                consent?.publisherTc?.consents.isNullOrEmpty() &&
                customConsent?.publisherTc?.consents.isNullOrEmpty() &&
                consent?.publisherTc?.legInts.isNullOrEmpty() &&
                customConsent?.publisherTc?.legInts.isNullOrEmpty() -> {
                ConsentRatesEvent.NO_CONSENT
            }

            // This branch is reached only after the NO_CONSENT check, so empty required sets with
            // empty grants give NO_CONSENT, not FULL_CONSENT.
            consentsMatchVendor &&
                legIntsMatchVendor &&
                consentMatchPurposes &&
                legIntMatchPurposes &&
                csConsentsMatchPurposes &&
                csLegIntsMatchPurposes -> {
                ConsentRatesEvent.FULL_CONSENT
            }

            else -> {
                // This covers any other mix, including strings that grant more than the list
                // requires.
                ConsentRatesEvent.PARTIAL_CONSENT
            }
        }
    }

    /**
     * UNKNOWN is handled like granted consent. A null listener makes the call do nothing, and
     * GDPR_NOT_APPLIED or any other value falls through without changing either flag.
     */
    fun applyConsentType(consentType: ConsentRatesEvent, listener: ConfigurationListener?) {
        when (consentType) {
            ConsentRatesEvent.FULL_CONSENT, ConsentRatesEvent.PARTIAL_CONSENT, ConsentRatesEvent.UNKNOWN -> {
                listener?.setConsentGranted(true)
                listener?.setConsentDenied(false)
            }

            ConsentRatesEvent.NO_CONSENT -> {
                listener?.setConsentDenied(true)
                listener?.setConsentGranted(false)
            }

            else -> Unit
        }
    }
}
