/*
 * Turns consent data into a stored additional consent string. giveConsent and revokeConsent both
 * go through collectVendorIds, and updateAcString passes the resulting ids to ACStringGenerator,
 * keeps the result in acString and writes it to consentStorage. Giving consent may first prune the
 * caller's ConsentData in place, then reads purposes and ATP vendor ids from it, falling back to
 * the vendor list where the data lacks them. Revoking skips all of this and ends with no vendor
 * ids.
 */
package consent.acstring

import app.consent.ConfigurationProvider
import app.consent.VendorListProvider
import app.persistence.ConfigurationListener
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList

internal class ATPConsent(
    private val vendorListSource: VendorListProvider?,
    private val consentStorage: ConfigurationListener?,
    private val configProvider: ConfigurationProvider?,
    private val acStringGenerator: ACStringGenerator
) {

    companion object {
        const val ACSTRING_SPECIFICATION_VERSION_NUMBER = "1"
        const val ACSTRING_SEPARATOR_SYMBOL = "~"
        const val ACSTRING_DOT_SEPARATOR_SYMBOL = "."
        /**
         * Vendor ids above this offset count as ATP vendors, and cleanVendorId subtracts it, so
         * 20042 becomes 42. The id 20000 itself does not count.
         */
        const val ATP_IDS_OFFSET = 20000
        const val PURPOSES_IDS_MIN = 1
        const val PURPOSES_IDS_MAX = 24

//    Purpose ids must lie between 1 and 24
        private fun isAtpPurpose(id: Int): Boolean =
            id in (PURPOSES_IDS_MIN..PURPOSES_IDS_MAX)

        private fun isVendorAtp(id: Int): Boolean {
            return id > ATP_IDS_OFFSET
        }

        private fun cleanVendorId(id: Int): Int {
            return id - ATP_IDS_OFFSET
        }
    }

    /**
     * Starts from the stored string, or null when there is no storage.
     */
    private var acString: String? =
        consentStorage?.acString


    suspend fun giveConsent(data: ConsentData?) {
        updateAcString(collectVendorIds(data))
    }

    suspend fun revokeConsent() {
        updateAcString(collectVendorIds(null, false))
    }

    private suspend fun collectVendorIds(
        data: ConsentData?,
        processConsent: Boolean = true
    ): Set<Int> {
        val vendorList: VendorList? = vendorListSource?.getVendorList()
        val purposeIds: Set<Int>?
        var atpVendorIdsFromConsentData: Set<Int> = mutableSetOf()

        if (processConsent) {
            data?.let { consentData ->
                /**
                 * If the config lists vendors explicitly, drop the allowed vendor and purpose ids
                 * that the vendor list doesn't contain.
                 */
                filterUnlistedIds(consentData, vendorList)
            }
            purposeIds = collectPurposeIds(data, vendorList)
            atpVendorIdsFromConsentData = collectAtpVendorIds(data, vendorList)
        } else {
            purposeIds = mutableSetOf()
        }
        val allowedAtpVendors: Set<Vendor> = collectAtpVendors(processConsent, vendorList)

        val allowedAtpPurposes = purposeIds ?: mutableSetOf()
        val requiredAtpPurposes = AtpRequirements.ids()
        // Vendors survive only if the allowed purposes cover every required ATP purpose. Each
        // vendor must also be in the consent ids and declare all required purposes. With allowed
        // {1, 2} and required {1, 2, 3}, the result is empty.
        val vendorIds =
            if (allowedAtpPurposes.containsAll(requiredAtpPurposes))
                allowedAtpVendors.filter { vendor ->
                    atpVendorIdsFromConsentData.contains(vendor.id) &&
                            vendor.purposes?.containsAll(AtpRequirements.ids()) == true
                }.toSet()
            else
                mutableSetOf()
        return vendorIds.map { vendor ->
            cleanVendorId(vendor.id)
        }.toSet()
    }

    private suspend fun updateAcString(vendorIds: Set<Int>) {
        acString = acStringGenerator.generateAcString(vendorIds)
        saveAcString()
    }

    /**
     * An empty but non-null allowed list gives no ids. Only a null data or list falls back to
     * every ATP-range id in the vendor list.
     */
    private fun collectAtpVendorIds(
        data: ConsentData?, vendorList: VendorList?,
    ): Set<Int> =
        data?.vendorsAllowed
            ?.filter(::isVendorAtp)
            ?.toSet()
            ?: vendorList?.vendorsList
                ?.map { it.id }
                ?.filter(::isVendorAtp)
                ?.toSet()
            ?: mutableSetOf()

    private fun collectAtpVendors(
        processConsent: Boolean,
        vendorList: VendorList?
    ): Set<Vendor> =
        if (processConsent)
            /**
             * Keeps only vendors flagged as from the ATP list that declare at least one purpose.
             */
            vendorList?.vendorsList
                ?.filter { vendor ->
                    vendor.purposes.isNullOrEmpty().not() &&
                            vendor.isFromATPList
                }?.toSet()
                ?: mutableSetOf()
        else
            mutableSetOf()


    private fun saveAcString() {
        // updateAcString assigns acString just before each call, so it is non-null here.
        consentStorage?.acString = acString!!
    }

    /**
     * Ids from the data are limited to 1–24, while the vendor-list fallback takes every vendor's
     * purposes unfiltered.
     */
    private fun collectPurposeIds(
        data: ConsentData?, vendorList: VendorList?,
    ): Set<Int>? =
        data?.purposesAllowed
            ?.filter(::isAtpPurpose)
            ?.toSet()
            ?: vendorList?.vendorsList
                ?.flatMap { (it.purposes ?: listOf()) }
                ?.toSet()
            ?: mutableSetOf()

    /**
     * Mutates the caller's ConsentData. When the configuration names at least one vendor, ids
     * absent from the vendor list are removed from both allowed lists.
     */
    private fun filterUnlistedIds(
        consentData: ConsentData,
        vendorList: VendorList?
    ) {
        configProvider?.configuration?.consentDataConfig?.vendors
            ?.apply {
                if (this.isNotEmpty()) {
                    consentData.vendorsAllowed?.removeAll(VendorIdFilter(vendorList))
                    consentData.purposesAllowed?.removeAll(PurposeIdFilter(vendorList))
                }
            }
    }

    /**
     * Used as a removeAll predicate. Returns true only when a purposes list exists and lacks the
     * id, so a missing list removes nothing.
     */
    private class PurposeIdFilter(private val list: VendorList?) : (Int) -> Boolean {
        override fun invoke(id: Int): Boolean = isPurposeMissing(id)

        private fun isPurposeMissing(id: Int): Boolean =
            list?.purposesList?.map(Purpose::id)?.let { allIds ->
                return !allIds.contains(id)
            } ?: false
    }

    /**
     * Same rule as PurposeIdFilter, checked against the vendor ids.
     */
    private class VendorIdFilter(private val list: VendorList?) : (Int) -> Boolean {
        override fun invoke(id: Int): Boolean = isVendorMissing(id)

        private fun isVendorMissing(id: Int): Boolean =
            list?.vendorsList?.map(Vendor::id)?.let { allIds ->
                return !allIds.contains(id)
            } ?: false
    }

}
