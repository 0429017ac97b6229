/*
 * Builds, encodes and stores TCF consent records for one mode, chosen at construction as v2 or the
 * older format. Both giveConsent and revokeConsent go through buildTcData, which fills a
 * TcStringBuilder from either the caller's choices or the whole vendor list. They then go through
 * saveConsent, which encodes the record and sets tcString and tcModel together before the
 * persistence steps read them. Ids share one numeric space per kind: in v2 mode only ids above
 * that kind's offset count, shifted down by it, while the older mode keeps caller-supplied ids up
 * to the offset. After saving, v2 mode sends a consent event and may sync, while the older mode
 * writes every decoded field to preferences.
 */
package app.consent

import app.gdpr.api.ConsentApi
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import app.consent.Consent.Constants.PURPOSE_OFFSET
import app.consent.Consent.Constants.SPECIAL_FEATURE_OFFSET
import app.consent.Consent.Constants.VENDOR_OFFSET
import consent.rates.ConsentEventRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.persistence.ConfigurationListener
import consent.publisher.PublisherTcData
import consent.ConsentListener
import database.LocalStorage
import consent.tcstring.TcStringBuilder
import consent.tcstring.TcStringData
import consent.tcstring.TcStringDecoder
import consent.tcstring.TcStringEncoder
import util.PreferenceKeys
import app.log.BitFieldEncoder
import app.log.Timestamp
import app.log.logDebug
import app.log.logInfo

/**
 * The mode flag is fixed for the object's life, so every read, write and id shift uses the same
 * storage key and id range.
 */
@Suppress("unused", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
internal class Consent(
    private val tcfV2Enabled: Boolean,
    eventListener: ConsentListener?,
    private val storage: LocalStorage?,
    private val vendorListProvider: VendorListProvider?,
    private val preferences: ConfigurationListener?,
    private val configurationProvider: ConfigurationProvider?,
    private val encoder: TcStringEncoder,
    private val decoder: TcStringDecoder,
) {
    /**
     * Holds the encoded string of the active mode, loaded from the matching preference key at
     * construction and replaced on every save.
     */
    var tcString: String? = if (tcfV2Enabled) {
        preferences?.tcStringV2
    } else {
        preferences?.tcString
    }
    /**
     * The decoded form of tcString; saveConsent sets both together. buildTcData reads its creation
     * time, so an existing record keeps its original created timestamp.
     */
    var tcModel: TcStringData? = tcString?.let { decoder.decode(it) }

    fun recreateStorage() {
        logDebug("TCF recreating shared preference storage started...")
        // Reads and saves the stored string of the active mode, as the initializer picks it. When
        // that string is null, tcModel keeps its previous value.
        tcString = if (tcfV2Enabled) preferences?.tcStringV2 else preferences?.tcString
        tcString?.let { tcString -> tcModel = decoder.decode(tcString) }
        // Writes the string back under the active mode's key. In the older mode this also rebuilds
        // every derived preference field from tcModel.
        updateLoggedTcString()
        saveLastUpdated()
        // Unlike the save path, this marks the consent as saved in addition to resetting the
        // timestamp.
        resetConsentState(saveConsent = true)
        logDebug("TCF recreating shared preference storage finished...")
    }

    /**
     * A null consent means no explicit choices, so the builder takes every id collected from the
     * vendor list; a non-null consent supplies its own sets instead.
     */
    suspend fun giveConsent(consent: ConsentData?, screenId: Int?, eventOrigin: EventOrigin) {
        val data = buildTcData(consent, screenId, true)
        saveConsent(data, eventOrigin)
    }

    /**
     * With a null consent and consentGiven false, the collectors return empty sets, except the
     * leg-int ones when the configuration turns handling off. The publisher segment is also built
     * empty.
     */
    suspend fun revokeConsent(screenId: Int?, eventOrigin: EventOrigin) {
        val data = buildTcData(null, screenId, false)
        saveConsent(data, eventOrigin)
    }

    /**
     * In v2 mode a vendor's special feature 14 becomes 2 and feature 5 is dropped; the older mode
     * keeps all ids unshifted. Duplicates across vendors collapse into one set.
     */
    private fun collectSpecialFeatureIds(consentAllowed: Boolean, list: VendorList?): Set<Int> =
        if (!consentAllowed) mutableSetOf()
        else list?.vendorsList?.flatMap { it.specialFeatures ?: emptyList() }?.let { ids ->
            if (tcfV2Enabled) ids.filter { it > SPECIAL_FEATURE_OFFSET }
                .map { it - SPECIAL_FEATURE_OFFSET }.toMutableSet()
            else ids.toMutableSet()
        } ?: mutableSetOf()

    private fun collectPurposeIds(consentAllowed: Boolean, list: VendorList?): Set<Int> =
        if (!consentAllowed) mutableSetOf()
        else list?.vendorsList?.flatMap { it.purposes ?: emptyList() }?.let { ids ->
            if (tcfV2Enabled) ids.filter { it > PURPOSE_OFFSET }.map { it - PURPOSE_OFFSET }
                .toMutableSet()
            else ids.toMutableSet()
        } ?: mutableSetOf()

    private fun collectLegIntPurposeIds(consentAllowed: Boolean, list: VendorList?): Set<Int> =
        if (!consentAllowed && configurationProvider?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll != false) mutableSetOf()
        else list?.vendorsList?.flatMap { it.legIntPurposes ?: emptyList() }?.let { ids ->
            if (tcfV2Enabled) ids.filter { it > PURPOSE_OFFSET }.map { it - PURPOSE_OFFSET }
                .toMutableSet()
            else ids.toMutableSet()
        } ?: mutableSetOf()

    /**
     * Always returns null; updateListeners calls it and discards the result.
     */
    fun getEventListener(): ConsentListener? {
        return null
    }

    private fun collectVendorIds(
        consentAllowed: Boolean,
        legIntEnabled: Boolean,
        list: VendorList?
    ): Set<Int> {
        // Refusal empties the consent list in every case. The leg-int list is kept on a refusal
        // only when the configuration flag is explicitly false.
        if (!consentAllowed && (!legIntEnabled || configurationProvider?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll != false)) {
            return mutableSetOf()
        }

        val ids = list?.vendorsList
            ?.filter { vendor ->
                if (legIntEnabled) {
                    // A vendor qualifies for leg-int if it declares either leg-int purposes or
                    // special purposes; for consent, it needs at least one purpose.
                    !(vendor.legIntPurposes.isNullOrEmpty() &&
                            vendor.specialPurposes.isNullOrEmpty())
                } else {
                    !vendor.purposes.isNullOrEmpty()
                }
            }
            ?.map { it.id }

        return when {
            ids == null -> mutableSetOf()
            // In v2 mode vendor 10755 becomes 755 and vendor 42 is dropped; the older mode keeps
            // 42 and drops 10755.
            tcfV2Enabled -> ids.filter { it > VENDOR_OFFSET }.map { it - VENDOR_OFFSET }.toMutableSet()
            else -> ids.filter { it <= VENDOR_OFFSET }.toMutableSet()
        }
    }

    // Adds the configured publisher purposes that are also locked.
    private fun applyLockedPurposes(publisherTc: PublisherTcData): PublisherTcData {
        val lockedPurposes =
            configurationProvider?.configuration?.consentDataConfig?.publisher?.lockedPurposes

        val publisherConsents: Set<Int> =
            if (lockedPurposes.isNullOrEmpty()) {
                emptySet()
            } else {
                // Locked ids are matched against the raw configured ids before shifting, and only
                // those of the v2 range count. With purposes [25, 26] and locked [25], this adds
                // purpose 1.
                configurationProvider?.configuration?.consentDataConfig?.publisher?.purposes
                    ?.filter { lockedPurposes.contains(it) && it > PURPOSE_OFFSET }
                    ?.map { it - PURPOSE_OFFSET }
                    ?.toSet()
                    ?: emptySet()
            }

        val publisherLegInts: Set<Int> =
            if (lockedPurposes.isNullOrEmpty()) {
                emptySet()
            } else {
                configurationProvider?.configuration?.consentDataConfig?.publisher?.legIntPurposes
                    ?.filter { lockedPurposes.contains(it) && it > PURPOSE_OFFSET }
                    ?.map { it - PURPOSE_OFFSET }
                    ?.toSet()
                    ?: emptySet()
            }

        // The rebuilt segment always has no custom purposes, whatever publisherTc carried.
        return PublisherTcData(
            consents = publisherTc.consents union publisherConsents,
            legInts = publisherTc.legInts union publisherLegInts,
            numCustomPurposes = 0,
            customPurposesConsents = emptySet(),
            customPurposesLegInts = emptySet()
        )
    }

    /**
     * Returns null when no publisher configuration exists or it is explicitly disabled, and then
     * buildTcData sets no publisher segment.
     */
    private fun buildPublisherTc(consent: ConsentData?, enabled: Boolean): PublisherTcData? {
        val publisher = configurationProvider
            ?.configuration
            ?.consentDataConfig
            ?.publisher
            ?: return null

        if (publisher.enabled == false) return null

        // When consent is given, each set comes from configuration unless a caller's consent
        // refuses it. In v2 mode, purposes [3, 26] yield {2}; in the older mode they yield {3}.
        val publisherTc = if (enabled) {
            PublisherTcData(
                consents = if (consent != null && consent.publisherTransparencyConsent?.isPurposesAllowed() != true) {
                    emptySet()
                } else {
                    publisher.purposes
                        ?.filter {
                            // Consents also depend on ConsentManager.publisherTransparencyAllowed
                            // at call time, while leg-ints below depend on
                            // ConsentManager.vendorConsentAllowed.
                            ConsentManager.publisherTransparencyAllowed &&
                                    (tcfV2Enabled && it > PURPOSE_OFFSET || !tcfV2Enabled && it <= PURPOSE_OFFSET)
                        }
                        ?.map { if (it > PURPOSE_OFFSET) it - PURPOSE_OFFSET else it }
                        ?.toSet()
                        ?: emptySet()
                },
                legInts = if (consent != null && consent.publisherTransparencyConsent?.isLegIntAllowed() != true) {
                    emptySet()
                } else {
                    publisher.legIntPurposes
                        ?.filter {
                            ConsentManager.vendorConsentAllowed &&
                                    (tcfV2Enabled && it > PURPOSE_OFFSET || !tcfV2Enabled && it <= PURPOSE_OFFSET)
                        }
                        ?.map { if (it > PURPOSE_OFFSET) it - PURPOSE_OFFSET else it }
                        ?.toSet()
                        ?: emptySet()
                },
                numCustomPurposes = 0,
                customPurposesConsents = emptySet(),
                customPurposesLegInts = emptySet()
            )
        } else {
            PublisherTcData(emptySet(), emptySet(), 0, emptySet(), emptySet())
        }

        // Locked purposes are added even to the empty segment built on a revoke, so in v2 mode
        // they stay set after a deny.
        return if (tcfV2Enabled) applyLockedPurposes(publisherTc) else publisherTc
    }

    /**
     * Mutates the caller's ConsentData in place, dropping ids that the vendor list does not
     * contain. It runs only when the configuration lists vendors, and a kind whose list is null is
     * left untouched.
     */
    private fun filterAllowedByList(consent: ConsentData?, list: VendorList?) {
        val vendors = configurationProvider?.configuration?.consentDataConfig?.vendors
            ?.takeIf { it.isNotEmpty() } ?: return

        val vendorIds = list?.vendorsList?.map { it.id }
        val purposeIds = list?.purposesList?.map { it.id }
        val specialIds = list?.specialFeaturesList?.map { it.id }

        consent?.vendorsAllowed?.removeAll { vendorIds != null && it !in vendorIds }
        consent?.vendorLegIntAllowed?.removeAll { vendorIds != null && it !in vendorIds }
        consent?.purposesAllowed?.removeAll { purposeIds != null && it !in purposeIds }
        consent?.purposesLegIntAllowed?.removeAll { purposeIds != null && it !in purposeIds }
        consent?.specialFeaturesAllowed?.removeAll { specialIds != null && it !in specialIds }
    }

    // Keeps only the ids of the active range; ids above the offset are shifted down by it.
    private suspend fun toConsentData(consent: ConsentData?, list: VendorList?): ConsentData {
        filterAllowedByList(consent, list)
        // With purposes {3, 27}, v2 mode keeps 27 shifted to 3 and drops 3, while the older mode
        // keeps 3 and drops 27; either way the result is {3}.
        val specialFeatures = if (tcfV2Enabled) {
            consent?.specialFeaturesAllowed?.filter { it > SPECIAL_FEATURE_OFFSET }
                ?.map { it - SPECIAL_FEATURE_OFFSET }?.toMutableSet()
        } else {
            consent?.specialFeaturesAllowed?.filter { it in 1..SPECIAL_FEATURE_OFFSET }?.toMutableSet()
        }
        val purposes = if (tcfV2Enabled) {
            consent?.purposesAllowed?.filter { it > PURPOSE_OFFSET }
                ?.map { it - PURPOSE_OFFSET }?.toMutableSet()
        } else {
            consent?.purposesAllowed?.filter { it in 1..PURPOSE_OFFSET }?.toMutableSet()
        }
        val purposesLegInt = if (tcfV2Enabled) {
            consent?.purposesLegIntAllowed?.filter { it > PURPOSE_OFFSET }
                ?.map { it - PURPOSE_OFFSET }?.toMutableSet()
        } else {
            consent?.purposesLegIntAllowed?.filter { it in 1..PURPOSE_OFFSET }?.toMutableSet()
        }
        val vendors = if (tcfV2Enabled) {
            consent?.vendorsAllowed?.filter { it > VENDOR_OFFSET }
                ?.map { it - VENDOR_OFFSET }?.toMutableSet()
        } else {
            consent?.vendorsAllowed?.filter { it in 1..VENDOR_OFFSET }?.toMutableSet()
        }
        val vendorLegInt = if (tcfV2Enabled) {
            consent?.vendorLegIntAllowed?.filter { it > VENDOR_OFFSET }
                ?.map { it - VENDOR_OFFSET }?.toMutableSet()
        } else {
            consent?.vendorLegIntAllowed?.filter { it in 1..VENDOR_OFFSET }?.toMutableSet()
        }
        // Null source sets become empty sets, so buildTcData's fallback to the collected ids
        // happens only when the whole consent is null.
        return ConsentData(
            specialFeatures ?: mutableSetOf(),
            purposes ?: mutableSetOf(),
            purposesLegInt ?: mutableSetOf(),
            vendors ?: mutableSetOf(),
            vendorLegInt ?: mutableSetOf(),
            consent?.publisherTransparencyConsent
        )
    }

    private suspend fun buildTcData(
        consent: ConsentData?,
        screenId: Int?,
        consentGiven: Boolean
    ): TcStringData {
        val vendorList = vendorListProvider?.getVendorList()
        // The collectors below run even when consentData exists; their results are used only where
        // consentData is null.
        val consentData: ConsentData? = consent?.let { toConsentData(it, vendorList) }
        val specialFeatures = collectSpecialFeatureIds(consentGiven, vendorList)
        val purposesAllowed = collectPurposeIds(consentGiven, vendorList)
        val purposesLegIntAllowed = collectLegIntPurposeIds(consentGiven, vendorList)
        val vendors = collectVendorIds(consentGiven, false, vendorList)
        val vendorLegInt = collectVendorIds(consentGiven, true, vendorList)

        val vendorListVersion = vendorList?.vendorListVersion ?: 0

        val languageCode: String = LRPrivacyManagerHelper.getResolvedLanguage()
        // A null or empty publisherCC falls back to "AA", the same default saveTcData writes.
        val publisherCountryCode =
            configurationProvider?.configuration?.consentDataConfig?.publisherCC.takeIf { !it.isNullOrEmpty() }
                ?: "AA"
        val purposeOneTreatment =
            configurationProvider?.configuration?.consentDataConfig?.purposeOneTreatment ?: false
        val publisherRestrictions =
            configurationProvider?.configuration?.consentDataConfig?.publisherRestrictions
                ?: HashSet()
        // Reuses the existing record's creation time, so only last-updated moves forward on later
        // saves.
        val timestamp = tcModel?.coreSegment?.created ?: Timestamp.fromCurrentTime()
        val cmpId =
            configurationProvider?.configuration?.cmpId ?: Constants.DEFAULT_CMP_ID
        val cmpVersion = PreferenceKeys.getCmpVersion()
        // This fetches the vendor list a second time; the policy version defaults to 2 when none
        // is available.
        val tcfPolicyVersion = vendorListProvider?.getVendorList()?.tcfPolicyVersion ?: 2
        val builder = TcStringBuilder()
            .setConsentRecordCreated(timestamp)
            .setConsentRecordLastUpdated(Timestamp.fromCurrentTime())
            .setCmpId(cmpId)
            .setCmpVersion(cmpVersion)
            .setConsentScreenId(screenId ?: 1)
            .setConsentLanguage(languageCode)
            .setVendorListVersion(vendorListVersion)
            .setTcfPolicyVersion(tcfPolicyVersion)
            .setServiceSpecific(true)
            .setUseNonStandardStacks(false)
            .setSpecialFeaturesOptIn(consentData?.specialFeaturesAllowed ?: specialFeatures)
            .setPurposesConsent(consentData?.purposesAllowed ?: purposesAllowed)
            .setPurposesLITransparency(
                consentData?.purposesLegIntAllowed ?: purposesLegIntAllowed
            )
            .setPurposeOneTreatment(purposeOneTreatment)
            .setPublisherCountryCode(publisherCountryCode)
            .setVendorsBitField(consentData?.vendorsAllowed ?: vendors)
            .setVendorLegIntsBitField(consentData?.vendorLegIntAllowed ?: vendorLegInt)
            .setPubRestrictions(publisherRestrictions)
        // Receives the original consent, which filterAllowedByList has already trimmed; only its
        // publisher transparency flags are read here.
        buildPublisherTc(consent, consentGiven)?.let { builder.setPublisherTc(it) }
        return builder.build()
    }

    private suspend fun saveConsent(tcStringData: TcStringData, eventOrigin: EventOrigin) {
        // Both fields must be set before the steps below, since updateLoggedTcString and
        // saveTcData read them.
        tcString = encoder.encode(tcStringData)
        tcModel = tcStringData

        // Runs before the older mode writes the new string, so it checks the value stored before
        // this save.
        updatePairingStatus()
        updateConfigurationVersion()
        updateLoggedTcString()
        updateListeners(eventOrigin)
    }

    private fun updatePairingStatus() {
        // Cancels an active sync job when no older-mode string is stored, meaning null or empty.
        if (LRPrivacyManagerHelper.getPlSyncJob()?.isActive == true &&
            preferences?.tcString.isNullOrEmpty()) {
            LRPrivacyManagerHelper.getPlSyncJob()?.cancel()
        }
    }

    private suspend fun updateListeners(eventOrigin: EventOrigin) {
        logInfo("Consent is updated: $tcString")
        getEventListener()
        // All follow-up work happens only in v2 mode; the older mode has already persisted its
        // fields in updateLoggedTcString.
        if (tcfV2Enabled) {
            val scope = CoroutineScope(Dispatchers.Default)
            // The event request is launched on its own scope and never awaited, so the steps below
            // run without waiting for it and its failures do not reach this caller.
            scope.launch {
                val vendorList = vendorListProvider?.getVendorList()
                val eventRequest = ConsentEventRequest(null, preferences, configurationProvider, storage, vendorList, eventOrigin)
                eventRequest.execute(ConsentApi("https://consent-logs.example/kinesis/streams/"))
            }
            sendDauIfNewDay()
            saveLastUpdated()
            // Resets the timestamp but, unlike recreateStorage, leaves isConsentSaved unchanged.
            resetConsentState(saveConsent = false)

            // Syncing happens only when suppressUserInterface is explicitly false; a missing
            // configuration means no sync.
            val shouldSync = configurationProvider?.configuration?.suppressUserInterface == false

            if (shouldSync) {
                // The callback ignores the result, so the outcome of the sync has no effect here.
                LRPrivacyManagerHelper.syncPreferenceLinkAwait(object : PreferenceSyncCallback {
                    override fun onSyncResult(
                        data: PLSubjectData?,
                        status: PLSynchronizationStatus,
                        e: ConsentError?
                    ) {
                        // No-op
                    }
                })
            }
        }
    }

    private suspend fun sendDauIfNewDay() {
        if (LRPrivacyManagerHelper.isNewDay()) {
            LRPrivacyManagerHelper.sendDau()
        }
    }

    private fun resetConsentState(saveConsent: Boolean) {
        // Both paths reset the timestamp to 0; only recreateStorage also sets the saved flag.
        preferences?.resetTimestamp(0L)
        if (saveConsent) {
            preferences?.isConsentSaved = true
        }
    }

    private fun updateConfigurationVersion() {
        // Stores 0 when the configuration or its version is missing.
        preferences?.configurationVersion =
            configurationProvider?.configuration?.configurationVersion ?: 0
    }

    private fun saveLastUpdated() {
        // Nothing is written when tcModel or its last-updated value is missing, so the previous
        // stored value stays.
        val timestamp = tcModel?.coreSegment?.lastUpdated?.timeMillis
        if (timestamp != null) {
            preferences?.setLastUpdated(timestamp)
        }
    }

    private fun updateLoggedTcString() {
        // saveConsent and recreateStorage set tcString before reaching here.
        if (tcfV2Enabled) preferences?.tcStringV2 = tcString!! else saveTcData()
    }

    private fun saveTcData() {
        // Clearing first ensures that keys from an earlier record, such as restrictions for a
        // purpose no longer present, do not survive next to the new ones.
        preferences?.clearAll()
        preferences?.tcString = tcString!!

        val core = tcModel?.coreSegment
        preferences?.setTcfData(
            core?.cmpId,
            core?.vendorListVersion,
            core?.tcfPolicyVersion,
            core?.publisherCountryCode ?: "AA",
            if (core?.isServiceSpecific == true) 1 else 0
        )
        preferences?.purposeOneTreatment = if (core?.purposeOneTreatment == true) 1 else 0

        val purposesConsent = core?.purposeConsents
        // Each bit string is sized by the largest id in its set, or 0 when the set is null or
        // empty.
        preferences?.purposesConsent = BitFieldEncoder.bitString(
            purposesConsent?.maxOrNull() ?: 0,
            purposesConsent
        )

        val specialFeaturesOptIn = core?.specialFeatureOptIns
        preferences?.specialFeaturesOptIn = BitFieldEncoder.bitString(
            specialFeaturesOptIn?.maxOrNull() ?: 0,
            specialFeaturesOptIn
        )

        val vendorsConsent = core?.vendorConsents
        preferences?.vendorsConsent = BitFieldEncoder.bitString(
            vendorsConsent?.maxOrNull() ?: 0,
            vendorsConsent
        )

        val vendorLegIntsConsent = core?.legitimateInterestVendors
        preferences?.vendorLegIntsConsent = BitFieldEncoder.bitString(
            vendorLegIntsConsent?.maxOrNull() ?: 0,
            vendorLegIntsConsent
        )

        val purposesLITransparency = core?.purposeLegitimateInterests
        preferences?.purposesLITransparency = BitFieldEncoder.bitString(
            purposesLITransparency?.maxOrNull() ?: 0,
            purposesLITransparency
        )

        val restrictions = core?.publisherRestrictions

        // Restrictions are grouped by purpose id, each encoded separately and then merged into one
        // string stored under its purpose.
        val groupedByPurpose = mutableMapOf<Int, MutableList<String>>()
        restrictions?.forEach { restriction ->
            val encoded = BitFieldEncoder.encodeRestriction(restriction)
            if (groupedByPurpose.containsKey(restriction.purposeId)) {
                groupedByPurpose[restriction.purposeId]?.add(encoded)
            } else {
                groupedByPurpose[restriction.purposeId ?: 0] = mutableListOf(encoded)
            }
        }

        for ((purpose, list) in groupedByPurpose) {
            preferences?.setPublisherRestriction(BitFieldEncoder.mergeRestrictionStrings(list), purpose)
        }

        // The publisher segment is read from tcModel, not coreSegment, and is null when
        // buildPublisherTc returned null.
        val pub = tcModel?.publisherTc

        preferences?.consentPurposes = BitFieldEncoder.bitString(
            pub?.purposeConsents?.maxOrNull() ?: 0,
            pub?.purposeConsents
        )

        preferences?.consentLegInts = BitFieldEncoder.bitString(
            pub?.purposeLegInts?.maxOrNull() ?: 0,
            pub?.purposeLegInts
        )

        // The publisher leg-int and consent keys are filled from the custom-purpose sets, which
        // buildPublisherTc always leaves empty.
        preferences?.publisherLegInts = BitFieldEncoder.bitString(
            pub?.customPurposeLegInts?.maxOrNull() ?: 0,
            pub?.customPurposeLegInts
        )

        preferences?.publisherConsents = BitFieldEncoder.bitString(
            pub?.customPurposeConsents?.maxOrNull() ?: 0,
            pub?.customPurposeConsents
        )
    }

    internal object Constants {
        /**
         * Used as the CMP id when the configuration has no cmpId.
         */
        const val DEFAULT_CMP_ID = 3

        /**
         * Each offset splits one kind's id space: ids above it belong to v2 mode and are shifted
         * down by it, and ids from 1 up to it belong to the older mode.
         */
        const val PURPOSE_OFFSET = 24
        const val SPECIAL_FEATURE_OFFSET = 12
        const val VENDOR_OFFSET = 10000
    }
}
