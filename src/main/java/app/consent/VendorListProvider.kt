/*
 * Holds a consent vendor list and prepares it for display, taking it from a network fetch or,
 * offline, from a local database or a bundled file. retrieveGvl must run first: it stores the
 * fetch result in networkVendorList and, only when the fetch fails and nothing is held yet, loads
 * an offline copy into vendorList. saveVendorList then filters the network list by the
 * configuration, merges translations into it, publishes it as vendorList and persists it, while
 * useFallbackVendorList runs the same two steps on vendorList in place. checkIfGvlIsChanged
 * compares the stored copy with the network one and needs a successful fetch too.
 */
package app.consent

import app.consent2.VendorListComparer
import app.log.logDebug
import app.log.logWarning
import app.persistence.ConfigurationListener
import app.persistence.VendorListSource
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import database.LocalStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.VendorListNetwork

/**
 * Both stores are optional: with no database, offline loading always reads the fallback file and
 * saveVendorList persists nothing.
 */
class VendorListProvider(
    private val networkProvider: VendorListNetwork,
    private val databaseStore: LocalStorage?,
    private val fallbackFileStore: VendorListSource?,
) {

    /**
     * The list served by getVendorList and findVendorById; it stays null until an offline load or
     * saveVendorList sets it.
     */
    private var vendorList: VendorList? = null
    /**
     * Overwritten by every retrieveGvl call, with null when the fetch fails; saveVendorList
     * mutates this same object in place before publishing it.
     */
    private var networkVendorList: VendorList? = null

    /**
     * Uses the fallback file when there is no database or the database asks for it, otherwise the
     * database; returns null when the chosen source is null or yields nothing.
     */
    private suspend fun getOfflineVendorList(): VendorList? {
        logDebug("Getting offline GVL...")
        return if (databaseStore == null || databaseStore.shouldUseFallbackFile()) {
            logDebug("Getting offline GVL from fallback file.")
            fallbackFileStore
                ?.loadVendorList(
                    String.format("vendor-list.json"),
                )
                .also {
                    // parseVendorList is called for its effect on the loaded object; also hands
                    // back that same object whatever the call does. The database branch below
                    // makes no such call.
                    it?.parseVendorList()
                }
        } else {
            logDebug("Getting offline GVL from DB.")
            databaseStore.loadVendorList()
        }
    }

    /**
     * Restrictions run before the vendor filter, so the purpose IDs the filter collects already
     * reflect them; for example, a type 0 restriction dropping purpose 3 from the only vendor
     * using it also drops purpose 3 from purposesList. The vendor filter runs only for a non-empty
     * vendor set.
     */
    private fun applyConsentConfiguration(
        vendorList: VendorList?,
        configuration: Configuration?,
    ) {
        configuration?.consentDataConfig?.publisherRestrictions?.takeIf {
            it.isNotEmpty()
        }?.let {
            applyPublisherRestrictions(vendorList, it)
        }
        configuration?.consentDataConfig?.vendors?.takeIf {
            it.isNotEmpty()
        }?.let {
            applyConsentFilters(vendorList, it, configuration?.consentDataConfig?.publisher)
        }

        // When the configuration, its disclosure or its stacks are null or empty, stacksList is
        // emptied, so stacks survive only when listed explicitly.
        configuration?.disclosure?.stacks?.takeIf {
            it.isNotEmpty()
        }?.let {
            filterStacks(vendorList, checkNotNull(configuration?.disclosure?.stacks))
        } ?: kotlin.run {
            vendorList?.stacksList = mutableListOf()
        }
    }

    /**
     * Keeps the list's own order and ignores unknown IDs: stacks [1, 2, 5] with inValues [2, 7]
     * become [2].
     */
    private fun filterStacks(vendorList: VendorList?, inValues: List<Int>) {
        vendorList?.stacksList = vendorList?.stacksList?.filter { inValues.contains(it.id) }
    }

    /**
     * Merges available translations into a single [VendorList]. eg features, purposes...
     */
    private fun mergeTranslations(vendorList: VendorList?, translations: Map<String, VendorList?>?) {
        // For each language key, every purpose, special purpose, feature, special feature and
        // stack gets a languageMap entry under that key, built from the item with the same id in
        // that language's list. Missing items or a null language list give empty strings: with
        // {"de": vlDe, "fr": null}, purpose 1 gets "de" from vlDe's purpose 1 and "fr" as
        // Translation("", "", ""). Entries for other keys are kept and a repeated key is
        // overwritten.
        if (vendorList == null || translations == null) return
        val languages = translations.keys.toList()
        languages.forEachIndexed { index, language ->
            val currentLanguageVl = translations[language]
            // languageMap is created on first use so entries from earlier languages are not lost.
            vendorList.purposesList?.forEachIndexed { purposeIndex, _ ->
                if (vendorList.purposesList?.get(purposeIndex)?.languageMap == null) vendorList.purposesList?.get(purposeIndex)?.languageMap =
                    mutableMapOf()
                vendorList.purposesList?.get(purposeIndex)?.languageMap?.set(
                    language,
                    Translation(
                        name = currentLanguageVl?.purposesList?.find { it.id == vendorList.purposesList?.get(purposeIndex)?.id }?.name
                            ?: "",
                        description = currentLanguageVl?.purposesList?.find { it.id == vendorList.purposesList?.get(purposeIndex)?.id }?.description
                            ?: "",
                        descriptionLegal = currentLanguageVl?.purposesList?.find {
                            it.id == vendorList.purposesList?.get(purposeIndex)?.id
                        }?.descriptionLegal ?: "",
                    ),
                )
            }
            vendorList.specialPurposesList?.forEachIndexed { purposeIndex, _ ->
                if (vendorList.specialPurposesList?.get(purposeIndex)?.languageMap == null) vendorList.specialPurposesList?.get(
                    purposeIndex,
                )?.languageMap = mutableMapOf()
                vendorList.specialPurposesList?.get(purposeIndex)?.languageMap?.set(
                    language,
                    Translation(
                        name = currentLanguageVl?.specialPurposesList?.find {
                            it.id == vendorList.specialPurposesList?.get(
                                purposeIndex,
                            )?.id
                        }?.name
                            ?: "",
                        description = currentLanguageVl?.specialPurposesList?.find {
                            it.id == vendorList.specialPurposesList?.get(
                                purposeIndex,
                            )?.id
                        }?.description
                            ?: "",
                        descriptionLegal = currentLanguageVl?.specialPurposesList?.find {
                            it.id == vendorList.specialPurposesList?.get(
                                purposeIndex,
                            )?.id
                        }?.descriptionLegal ?: "",
                    ),
                )
            }
            vendorList.featuresList?.forEachIndexed { featureIndex, _ ->
                if (vendorList.featuresList?.get(featureIndex)?.languageMap == null) vendorList.featuresList?.get(featureIndex)?.languageMap =
                    mutableMapOf()
                vendorList.featuresList?.get(featureIndex)?.languageMap?.set(
                    language,
                    Translation(
                        name = currentLanguageVl?.featuresList?.find { it.id == vendorList.featuresList?.get(featureIndex)?.id }?.name
                            ?: "",
                        description = currentLanguageVl?.featuresList?.find { it.id == vendorList.featuresList?.get(featureIndex)?.id }?.description
                            ?: "",
                        descriptionLegal = currentLanguageVl?.featuresList?.find {
                            it.id == vendorList.featuresList?.get(featureIndex)?.id
                        }?.descriptionLegal ?: "",
                    ),
                )
            }
            vendorList.specialFeaturesList?.forEachIndexed { featureIndex, _ ->
                if (vendorList.specialFeaturesList?.get(featureIndex)?.languageMap == null) vendorList.specialFeaturesList?.get(
                    featureIndex,
                )?.languageMap = mutableMapOf()
                vendorList.specialFeaturesList?.get(featureIndex)?.languageMap?.set(
                    language,
                    Translation(
                        name = currentLanguageVl?.specialFeaturesList?.find {
                            it.id == vendorList.specialFeaturesList?.get(
                                featureIndex,
                            )?.id
                        }?.name
                            ?: "",
                        description = currentLanguageVl?.specialFeaturesList?.find {
                            it.id == vendorList.specialFeaturesList?.get(
                                featureIndex,
                            )?.id
                        }?.description
                            ?: "",
                        descriptionLegal = currentLanguageVl?.specialFeaturesList?.find {
                            it.id == vendorList.specialFeaturesList?.get(
                                featureIndex,
                            )?.id
                        }?.descriptionLegal ?: "",
                    ),
                )
            }
            // Stacks take only name and description from the translation; their descriptionLegal
            // is always empty.
            vendorList.stacksList?.forEachIndexed { stackIndex, _ ->
                if (vendorList.stacksList?.get(stackIndex)?.languageMap == null) vendorList.stacksList?.get(
                    stackIndex,
                )?.languageMap = mutableMapOf()
                vendorList.stacksList?.get(stackIndex)?.languageMap?.set(
                    language,
                    Translation(
                        name = currentLanguageVl?.stacksList?.find { it.id == vendorList.stacksList?.get(stackIndex)?.id }?.name
                            ?: "",
                        description = currentLanguageVl?.stacksList?.find { it.id == vendorList.stacksList?.get(stackIndex)?.id }?.description
                            ?: "",
                        descriptionLegal = "",
                    ),
                )
            }
        }
    }

    private fun applyPublisherRestrictions(
        vendorList: VendorList?,
        publisherRestrictions: Set<PublisherRestrictionEntry?>,
    ) {
        // Restrictions are applied one after another in the set's iteration order, so two
        // restrictions on the same purpose and vendor leave the result of the later one.
        publisherRestrictions.forEach { restriction ->
            restriction?.vendors?.let { vendorsToBeChecked ->
                // A restriction applies to vendors that have the purpose as flexible, or to every listed vendor for type 0
                vendorList?.vendorsList?.filter {
                    // A vendor whose flexiblePurposes is null counts as not flexible, so only type
                    // 0 restrictions can affect it.
                    vendorsToBeChecked.contains(it.id) &&
                        (it.flexiblePurposes?.contains(restriction.purposeId) == true || restriction.restrictionType == 0)
                }?.forEach { vendor ->
                    when (restriction.restrictionType) {
                        // Type 0 removes the purpose from both the consent and legitimate-interest
                        // lists.
                        0 -> {
                            vendor.purposes = vendor.purposes?.filter { it != restriction.purposeId }
                            vendor.legIntPurposes =
                                vendor.legIntPurposes?.filter { it != restriction.purposeId }
                        }

                        // Type 1 moves the purpose to consent: purposes [1, 2] and legIntPurposes
                        // [3] with purpose 3 become [1, 2, 3] and []. A null purposes list stays
                        // null, since union is then not called.
                        1 -> {
                            vendor.legIntPurposes =
                                vendor.legIntPurposes?.filter { it != restriction.purposeId }
                            // union also collapses duplicate purpose IDs. It throws
                            // IllegalStateException when the restriction has no purposeId.
                            vendor.purposes =
                                vendor.purposes?.union(
                                    setOf(checkNotNull(restriction.purposeId)),
                                )?.toList()
                        }

                        // Type 2 moves the purpose to legitimate interest: purposes [1, 3] and
                        // legIntPurposes [] with purpose 3 become [1] and [3]. Other restriction
                        // types change nothing.
                        2 -> {
                            vendor.purposes = vendor.purposes?.filter { it != restriction.purposeId }
                            vendor.legIntPurposes =
                                vendor.legIntPurposes?.union(
                                    setOf(checkNotNull(restriction.purposeId)),
                                )?.toList()
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only the given vendors, then filters the Vendor List Items (purposes, features...) down to those the remaining vendors use.
     * If the publisher configuration is enabled, the items it defines are also filtered out from the vendor list.
     *
     * @param vendorList object where the filtering is applied
     * @param ids vendor IDs to keep
     * @param filter publisher configuration which contains data to decide filtering
     */
    private fun applyConsentFilters(
        vendorList: VendorList?,
        ids: Set<Int>?,
        filter: PublisherConfiguration?,
    ) {
        // Filters out vendors that are not in the given IDs
        if (ids?.isNotEmpty() == true && vendorList != null) {
            // A null or empty ID set keeps every vendor.
            vendorList.vendorsList = vendorList.vendorsList?.filter { vendor -> vendor.id in ids }
        }

        // Collects the entries used by the remaining vendors
        val features = vendorList
            ?.vendorsList
            ?.flatMap { it.features.orEmpty() }
            ?.distinct()

        val purposes = vendorList
            ?.vendorsList
            ?.flatMap { it.purposes.orEmpty() }
            ?.distinct()

        val legIntPurposes = vendorList
            ?.vendorsList
            ?.flatMap { it.legIntPurposes.orEmpty() }
            ?.distinct()

        val specialFeatures = vendorList
            ?.vendorsList
            ?.flatMap { it.specialFeatures.orEmpty() }
            ?.distinct()

        val specialPurposes = vendorList
            ?.vendorsList
            ?.flatMap { it.specialPurposes.orEmpty() }
            ?.distinct()

        // Publisher exclusions apply only when the configuration is enabled; minus drops every
        // occurrence, so purposes [1, 2, 3] minus [2] give [1, 3].
        val filteredFeatures = if (filter?.enabled == true) features?.minus(filter?.features.orEmpty()) else features
        val filteredPurposes = if (filter?.enabled == true) purposes?.minus(filter?.purposes.orEmpty()) else purposes
        val filteredLegIntPurposes = if (filter?.enabled == true) legIntPurposes?.minus(filter?.legIntPurposes.orEmpty()) else legIntPurposes
        val filteredSpecialPurposes = if (filter?.enabled == true) specialPurposes?.minus(filter?.specialPurposes.orEmpty()) else specialPurposes

        // When vendorsList is null the collected sets are null, the contains check is false and
        // each non-null item list becomes empty.
        vendorList?.featuresList = vendorList?.featuresList?.filter { feature -> filteredFeatures?.contains(feature.id) == true }
        // A purpose survives if any remaining vendor uses it for consent or for legitimate
        // interest, so excluding it from one of the two lists keeps it while the other still has
        // it.
        vendorList?.purposesList = vendorList?.purposesList?.filter { purpose ->
            filteredPurposes?.contains(purpose.id) == true ||
                filteredLegIntPurposes?.contains(purpose.id) == true
        }
        // Special features are matched against the unfiltered collected set, so publisher settings
        // remove none of them.
        vendorList?.specialFeaturesList = vendorList?.specialFeaturesList?.filter { feature -> specialFeatures?.contains(feature.id) == true }
        vendorList?.specialPurposesList = vendorList?.specialPurposesList?.filter { feature -> filteredSpecialPurposes?.contains(feature.id) == true }
    }

    /**
     * Searches the processed list, so vendors removed by the configured vendor filter are not
     * found; returns null when no list is held.
     */
    fun findVendorById(vendorId: Int) = vendorList?.vendorsList?.find { it.id == vendorId }

    fun getVendorList(): VendorList? {
        return vendorList
    }

    /**
     * Applies filters from [Configuration], and translations to available vendor list from network, and persist it to DB if available.
     *
     * @param configuration -> filters and options
     * @param translations -> translations of the vendor list
     */
    suspend fun saveVendorList(
        configuration: Configuration?,
        translations: Map<String, VendorList?>?,
    ) {
        // Filtering and merging mutate networkVendorList in place and run on the Default
        // dispatcher, off the caller's thread.
        withContext(Dispatchers.Default) {
            applyConsentConfiguration(networkVendorList, configuration)
            mergeTranslations(networkVendorList, translations)
        }
        // vendorList is replaced only after processing ends, so until then getVendorList returns
        // the previous list.
        vendorList = networkVendorList
        // The checkNotNull argument is evaluated only when a database exists; it then throws if
        // retrieveGvl had not fetched a list.
        databaseStore?.storeVendorList(checkNotNull(vendorList))
    }

    /**
     * Applies filters from [Configuration], and translations to vendor list from persistence.
     *
     * @param configuration -> filters and options
     * @param translations -> translations of the vendor list
     */
    suspend fun useFallbackVendorList(
        configuration: Configuration?,
        translations: Map<String, VendorList?>?,
    ) {
        // Works on the list already held; when vendorList is null both steps do nothing.
        withContext(Dispatchers.Default) {
            applyConsentConfiguration(vendorList, configuration)
            mergeTranslations(vendorList, translations)
        }
    }

    /**
     * Returns true only when the network fetch yields a list; a successful offline load still
     * returns false.
     */
    suspend fun retrieveGvl(): Boolean {
        networkVendorList = networkProvider.fetchVendorList()

        // A list already held, from an earlier load or save, is kept instead of being replaced by
        // the offline copy.
        if (networkVendorList != null) {
            return true
        } else if (vendorList == null) {
            // Falls back to the offline vendor list.
            vendorList = getOfflineVendorList()
        }

        return false
    }

    /**
     * The stored copy is null when there is no database; a missing network list makes checkNotNull
     * throw, and that, like any other exception from the comparison, is logged and not rethrown.
     */
    suspend fun checkIfGvlIsChanged(
        configurationListener: ConfigurationListener,
        configuration: Configuration?,
    ) {
        try {
            VendorListComparer().compareVendors(
                databaseStore?.loadVendorList(),
                checkNotNull(networkVendorList),
                configurationListener,
                configuration,
            )
        } catch (e: Exception) {
            logWarning("GVL compare failed with: ${e.message}")
        }
    }

}
