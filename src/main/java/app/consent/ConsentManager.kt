/*
 * Holds the app-wide consent state in one singleton and answers which purposes, vendors and
 * special features are allowed or locked. Callers first set the vendor list and configuration
 * objects, then call initConsentState. With stored consent, initConsentState copies it into the
 * allowed sets; without it, it seeds the legitimate-interest sets from the vendor list; in both
 * cases it then rebuilds the de-duplicated purpose lists. applyPublisherLockDefaults acts only
 * while consentData is null, so it must run after that load, and the query methods read the shared
 * fields directly, so their answers follow any reassignment or clear.
 */
package app.consent

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.ViewUtils

object ConsentManager {

    /**
     * Source objects assigned from outside before initConsentState; the derived lists and sets
     * below are computed from them.
     */
    var uiConfig: UiConfig? = null
    var langLocalization: LangLocalization? = null
    var configuration: Configuration? = null
    var vendorList: VendorList? = null
    /**
     * Written only by initConsentState and clear; null means no stored consent, which changes how
     * initConsentState and applyPublisherLockDefaults behave.
     */
    var consentData: ConsentData? = null
        private set
    var publisherConfiguration: PublisherConfiguration? = null
    var publisherTransparencyAllowed: Boolean = false
    /**
     * Union of all vendors' purposes, rebuilt by initVendorPurposeLists and read by hasAllConsent;
     * the setter is private but the list itself can still be changed in place.
     */
    var vendorPurposes: MutableList<Int> = mutableListOf()
        private set
    var vendorLegIntPurposes: MutableList<Int> = mutableListOf()
        private set
    var specialFeaturesAllowed: MutableSet<Int> = mutableSetOf()
        private set
    var purposesAllowed: MutableSet<Int> = mutableSetOf()
        private set
    var purposesLegIntAllowed: MutableSet<Int> = mutableSetOf()
        private set
    var vendorsAllowed: MutableSet<Int> = mutableSetOf()
        private set
    var vendorLegIntAllowed: MutableSet<Int> = mutableSetOf()
        private set
    val vendorIdsWithLegInt: MutableSet<Int> = mutableSetOf()
    /**
     * Starts true, is overwritten by loadConsentData and can only be raised to true by
     * applyPublisherLockDefaults.
     */
    var vendorConsentAllowed: Boolean = true

    /**
     * Each pass starts from new lists, so repeated calls do not accumulate; vendors [1,2] and
     * [2,3] give [1,2,3].
     */
    private fun initVendorPurposeLists() {
        vendorPurposes = mutableListOf()
        vendorLegIntPurposes = mutableListOf()
        vendorList?.vendorsList?.forEach { vendor ->
            vendorPurposes.addAll(vendor.purposes ?: emptyList())
            vendorLegIntPurposes.addAll(vendor.legIntPurposes ?: emptyList())
        }
        // distinct keeps the first occurrence order, so the order of the vendor list decides the
        // order here.
        vendorPurposes = vendorPurposes.distinct().toMutableList()
        vendorLegIntPurposes = vendorLegIntPurposes.distinct().toMutableList()
    }


    /**
     * Replaces every allowed set with the stored one, or with a new empty set when that field is
     * missing; the flags fall back to false.
     */
    private fun loadConsentData() {
        publisherTransparencyAllowed = consentData?.publisherTransparencyConsent?.isPurposesAllowed()?: false
        vendorConsentAllowed = consentData?.publisherTransparencyConsent?.isLegIntAllowed()?: false
        specialFeaturesAllowed = consentData?.specialFeaturesAllowed ?: mutableSetOf()
        purposesAllowed = consentData?.purposesAllowed ?: mutableSetOf()
        purposesLegIntAllowed = consentData?.purposesLegIntAllowed ?: mutableSetOf()
        vendorsAllowed = consentData?.vendorsAllowed ?: mutableSetOf()
        vendorLegIntAllowed = consentData?.vendorLegIntAllowed ?: mutableSetOf()
    }

    /**
     * Only adds to the current sets, never removes; a vendor is added when it has any
     * legitimate-interest or special purpose, so a vendor with legIntPurposes [2,7] adds its id
     * and purposes 2 and 7.
     */
    private fun collectVendorIds(){
        vendorList?.vendorsList?.forEach { vendor ->
            if((vendor.legIntPurposes?.size ?: 0) >0 || (vendor.specialPurposes?.size ?: 0) >0){
                if(!vendorLegIntAllowed.contains(vendor.id)){
                    vendorLegIntAllowed.add(vendor.id)
                }
            }
            vendor.legIntPurposes?.forEach { legIntPurpose ->
                if(!purposesLegIntAllowed.contains(legIntPurpose)){
                    purposesLegIntAllowed.add(legIntPurpose)
                }
            }
        }
    }

    /**
     * Custom getter, so the helper is asked again on every read and nothing is cached.
     */
    val language: String
        get() = LRPrivacyManagerHelper.getLanguage()

    // Loads the stored consent; without one, legitimate interest is pre-allowed for all vendors that claim it
    fun initConsentState() {
        // Needs vendorList to be set beforehand, because both branches and initVendorPurposeLists
        // read it.
        consentData = LRPrivacyManagerHelper.getConsentData()
        if (consentData == null) {
            collectVendorIds()
        } else {
            loadConsentData()
        }
        initVendorPurposeLists()
    }

    // Without stored consent, an enabled publisher with locked purposes starts out allowed
    fun applyPublisherLockDefaults() {
        // Only raises the two flags, never lowers them, and does nothing once stored consent
        // exists.
        if (consentData == null) {
            if (configuration?.consentDataConfig?.publisher?.enabled == true) {
                if (!publisherConfiguration?.lockedPurposes.isNullOrEmpty()
                    && !publisherConfiguration?.purposes.isNullOrEmpty()) {
                    publisherTransparencyAllowed = true
                }
                if (!publisherConfiguration?.lockedPurposes.isNullOrEmpty()
                    && !publisherConfiguration?.legIntPurposes.isNullOrEmpty()) {
                    vendorConsentAllowed = true
                }
            }
        }
    }

    /**
     * Purpose 1 is never shown, and a custom purpose is shown only when hideCustomPurposes is
     * explicitly false, so a missing setting hides it.
     */
    fun isPurposeDisplayable(purpose: Purpose): Boolean =
        purpose.id != 1 && (!purpose.isCustom || configuration?.disclosure?.hideCustomPurposes == false)

    /**
     * Because of the != false checks, a null purposes or legIntPurposes list counts as containing
     * the id, while lockedPurposes must really contain it.
     */
    fun isPublisherPurposeLocked(id: Int) = isPublisherEnabled()
            && (publisherConfiguration?.purposes?.contains(id) != false
            || publisherConfiguration?.legIntPurposes?.contains(id) != false)
            && publisherConfiguration?.lockedPurposes?.contains(id) == true

    fun hasPurpose(id: Int): Boolean {
        return vendorList?.purposesList?.any{ item -> item.id == id } ?:  false
    }

    /**
     * True only when the vendor exists, both lists are non-empty and the locked list covers every
     * vendor purpose: vendor [2,4] with locked [2,3,4] is true, with locked [2] false.
     */
    fun isVendorLockedToPurposes(id: Int): Boolean {
        val vendor = vendorList?.vendorsList
            ?.firstOrNull { it.id == id }
        val vendorPurposes = configuration
            ?.consentDataConfig
            ?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == id }
            ?.purposes
            ?.distinct()
            ?.let { ViewUtils.copyOrNull(it) } ?: listOf()

        return vendor?.purposes?.isNotEmpty() == true && vendorPurposes.isNotEmpty() &&
                vendorPurposes.containsAll(vendor?.purposes ?: listOf())
    }

    /**
     * Same coverage test as isVendorLockedToPurposes, applied to the vendor's legIntPurposes
     * against that vendor's locked purposes entry; an unknown vendor gives false.
     */
    fun isVendorLegIntLocked(id: Int): Boolean {
        val vendor = vendorList?.vendorsList
            ?.firstOrNull { it.id == id }
        val vendorLegIntPurposes = configuration
            ?.consentDataConfig
            ?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == id }
            ?.purposes ?: listOf()

        return vendor?.legIntPurposes?.isNotEmpty() == true && vendorLegIntPurposes.isNotEmpty() &&
                vendorLegIntPurposes.containsAll(vendor?.legIntPurposes ?: listOf())
    }

    fun hasLegIntPurposes(vendor: Vendor) = vendor.legIntPurposes?.isNotEmpty() == true

    fun hasPublisherLegIntPurposes() = publisherConfiguration?.legIntPurposes?.isNotEmpty() == true

    fun hasPublisherPurposes() = publisherConfiguration?.purposes?.let { ViewUtils.copyOrNull(it) }?.isNotEmpty() == true

    /**
     * No entry for the vendor, or no purposes in it, gives false.
     */
    fun isPurposeLockedForVendor(id: Int, vendorId: Int): Boolean {
        return configuration
            ?.consentDataConfig
            ?.lockedPurposesPerVendor
            ?.firstOrNull { it.vendorId == vendorId }
            ?.purposes
            ?.contains(id) == true
    }

    /**
     * Both lists must be non-empty; publisher purposes [1,2] with locked [1,2,5] give true.
     */
    fun areAllPurposesLocked(): Boolean {
        val lockedPurposes = publisherConfiguration?.lockedPurposes?.let { ViewUtils.copyOrNull(it) } ?: listOf()
        val publisherPurposes = publisherConfiguration?.purposes?.let { ViewUtils.copyOrNull(it) } ?: listOf()
        return publisherPurposes.isNotEmpty() && lockedPurposes.isNotEmpty()
                && lockedPurposes.containsAll(publisherPurposes)
    }

    fun areAllLegIntPurposesLocked(): Boolean {
        val lockedPurposes = publisherConfiguration?.lockedPurposes ?: listOf()
        val publisherLegIntPurposes = publisherConfiguration?.legIntPurposes ?: listOf()
        return publisherLegIntPurposes.isNotEmpty() && lockedPurposes.isNotEmpty()
                && lockedPurposes.containsAll(publisherLegIntPurposes)
    }

    /**
     * Nulls only these source objects; the derived lists, sets and flags keep their last values
     * until initConsentState runs again.
     */
    fun clear() {
        uiConfig = null
        langLocalization = null
        configuration = null
        vendorList = null
        consentData = null
        publisherConfiguration = null
    }

    fun isPublisherEnabled() = publisherConfiguration?.enabled == true

    /**
     * publisherClaimingPurpose is empty when the publisher lists purposes without this id and null
     * when it has no list, and isPurposeAllowedFor treats these two cases differently.
     */
    fun isPurposeAllowed(id: Int): Boolean {
        val vendorsClaimingPurpose: List<Int> = vendorList?.vendorsList
            ?.filter { vendor -> vendor.purposes?.contains(id) == true }
            ?.map { vendor -> vendor.id } ?: emptyList()
        val publisherClaimingPurpose = publisherConfiguration?.purposes?.filter { it == id}
        return isPurposeAllowedFor(id, vendorsClaimingPurpose, publisherClaimingPurpose)
    }

    fun isLegIntPurposeAllowed(id: Int): Boolean {
        val vendorsClaimingPurpose: List<Int> = vendorList?.vendorsList
            ?.filter { item -> item.legIntPurposes?.contains(id) == true }
            ?.map { vendor -> vendor.id } ?: emptyList()
        val publisherClaimingPurpose = publisherConfiguration?.legIntPurposes?.filter { it == id}
        return isPurposeAllowedFor(id, vendorsClaimingPurpose, publisherClaimingPurpose)
    }
    /**
     * Collects the vendors whose locked entry includes this purpose, so the claiming vendors can
     * be checked against it.
     */
    private fun isPurposeAllowedFor(id: Int, vendorsClaimingPurpose: List<Int> , publisherClaimingPurpose: List<Int>?): Boolean {
        val lockedPurposeVendors: List<Int?> = configuration?.consentDataConfig?.lockedPurposesPerVendor
            ?.filter { item -> item.purposes?.contains(id) == true }
            ?.map { vendor -> vendor.vendorId } ?: emptyList()

        // A null publisher list passes the isEmpty() != true test, so an enabled publisher without
        // a list still enters this branch.
        if (vendorsClaimingPurpose.isNotEmpty() || isPublisherEnabled() && publisherClaimingPurpose?.isEmpty() != true) {
            // Only the publisher claims the purpose, so the publisher lock alone decides.
            if (vendorsClaimingPurpose.isEmpty() && !publisherClaimingPurpose.isNullOrEmpty()) {
                return isPublisherPurposeLocked(id)
            }

            // Only vendors count, so every claiming vendor must be locked to the purpose: vendors
            // 5 and 9 claim purpose 3 and locked entries 5→[3] and 9→[3,4] give true.
            if (vendorsClaimingPurpose.isNotEmpty() && (!isPublisherEnabled() || publisherClaimingPurpose.isNullOrEmpty())) {
                return containsAllNonEmpty(lockedPurposeVendors, vendorsClaimingPurpose)
            }

            // Both sides claim, so both locks must hold; an enabled publisher with a null list and
            // no claiming vendors also lands here and gets false from the empty vendor list.
            return containsAllNonEmpty(lockedPurposeVendors, vendorsClaimingPurpose) && isPublisherPurposeLocked(id)
        }

        return false
    }

    /**
     * Both lists must be non-empty, so an empty claim list never counts as fully locked.
     */
    fun containsAllNonEmpty(lockedPurposeVendors: List<Int?>, vendorsClaimingPurpose: List<Int>): Boolean =
        (vendorsClaimingPurpose.isNotEmpty() ) && (!lockedPurposeVendors.isEmpty()) &&
        (lockedPurposeVendors.containsAll(vendorsClaimingPurpose))

    /**
     * Ignores the publisher enabled flag, unlike isPublisherPurpose.
     */
    fun isPurposeInPublisherOrVendors(id: Int): Boolean {
        val purposeInVendors = vendorList?.vendorsList
            ?.any { vendor -> vendor.purposes?.contains(id) == true } ?: false
        val purposeInPublisher = publisherConfiguration?.purposes?.contains(id) == true

        return purposeInVendors || purposeInPublisher
    }

    fun isPublisherPurpose(id: Int?) = publisherConfiguration?.purposes?.contains(id) == true && publisherConfiguration?.enabled == true

    fun isPublisherLegIntPurpose(id: Int?) = publisherConfiguration?.legIntPurposes?.contains(id) == true && publisherConfiguration?.enabled == true

    fun isPurposeAllowedForVendors(id: Int): Boolean {
        val vendorsWithPurpose = vendorList?.vendorsList?.filter { it.purposes?.contains(id) == true}?.map { it.id }

        // Returns as soon as one claiming vendor is allowed; only when none is does the publisher
        // flag decide.
        vendorsWithPurpose?.forEach { vendorId ->
            if (vendorsAllowed.contains(vendorId)) {
                return true
            }
        }
        return isPublisherPurpose(id) && publisherTransparencyAllowed == true
    }

    fun hasAllConsent() : Boolean{
        // Null when there is no vendor list; then both sides of the size comparison below are null
        // and match.
        val allowedSpecialFeatures = vendorList?.specialFeaturesList
            ?.map { it.id }
            ?.toMutableSet()
            ?.filter { it in specialFeaturesAllowed }

        val purposesWithConsent = vendorPurposes.filter { it in purposesAllowed }.toMutableList()

        // With purposeOneTreatment on, an unconsented purpose 1 is not required: vendorPurposes
        // [1,2,3] with purposesAllowed {2,3} needs 2 and has 2, so purposes pass.
        var requiredPurposeCount = vendorPurposes.size
        if (configuration?.consentDataConfig?.purposeOneTreatment == true) {
            if (vendorPurposes.contains(1) && !purposesWithConsent.contains(1))
                requiredPurposeCount--
        }

        vendorIdsWithLegInt.forEach { vendorId ->
            if (vendorPurposes.contains(vendorId) && !purposesWithConsent.contains(vendorId)) {
                requiredPurposeCount--
            }
        }

        // Every special feature in the vendor list must also be in specialFeaturesAllowed.
        return purposesWithConsent.size == requiredPurposeCount
                && (allowedSpecialFeatures?.size == vendorList?.specialFeaturesList?.size)
    }

    fun hasPurposes(vendor: Vendor) = vendor.purposes?.let { ViewUtils.copyOrNull(it) }?.isNotEmpty() == true

    fun hasSpecialPurposes(vendor: Vendor) = vendor.specialPurposes?.isNotEmpty() == true

    fun hasSpecialFeature(id : Int) = vendorList?.specialFeaturesList?.any{ it.id == id} == true

    fun areAllVendorsAllowed(): Boolean {
        // Vendors without purposes are left out; a null vendor list gives false, while an empty
        // one gives true for this part.
        val vendorsWithPurposes = vendorList?.vendorsList?.filter { hasPurposes(it) }
        val allPurposesAllowed = vendorsWithPurposes?.map { it.id }?.toMutableSet()
            ?.filter { vendorsAllowed.contains(it) }?.size == (vendorsWithPurposes?.size ?: 0)
        // The publisher's transparency flag is required only when the publisher is enabled.
        val publisherTransparencyNotRequired = !ConsentManager.isPublisherEnabled() || publisherTransparencyAllowed
        return allPurposesAllowed && publisherTransparencyNotRequired
    }
}
