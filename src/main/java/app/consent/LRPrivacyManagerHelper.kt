/*
 * Runs a consent SDK as a process-wide singleton. configure stores the settings and must come
 * first, because initComponents dereferences config. initialize then builds storage, vendor-list,
 * configuration and consent components once. A startup coroutine on Main fetches the
 * configuration, decides whether GDPR applies, loads the vendor list and marks the SDK ready.
 * Public calls such as giveConsent, revokeAll, getConfiguration and getGvl refuse to act before
 * that, and report through callbacks posted to Main. State shared across calls lives in the
 * object's fields, which dispatchEvent keeps current, while preference-link sync, silent refreshes
 * and daily usage reports run in their own coroutines over the same storage.
 */
package app.consent

import analytics.DauReporter
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.selmemex.mobilesdk.LRBackgroundObserver
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import consent.tcstring.TcStringDecoder
import consent.tcstring.TcStringEncoder
import database.LocalStorage
import consent.ConsentEvent
import consent.ConsentListener
import consent.acstring.ACStringGenerator
import consent.acstring.ATPConsent
import app.gdpr.api.ConsentApi
import app.log.AndroidLogHandler
import app.log.ConsentDataConverter
import app.persistence.VendorListSource
import app.translations.TranslationsProvider
import app.util.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.VendorListNetwork
import app.persistence.ConfigurationStorage
import app.consent2.ConsentState
import sync.SyncManager
import util.PreferenceKeys
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import app.log.logWarning
import vendors.DisclosureApi
import vendors.DisclosureRepository
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object LRPrivacyManagerHelper {

    /**
     * Receives every dispatched event and error; events are posted to Main, so with no listener
     * set they are simply dropped.
     */
    private var uiCallback: ConsentListener? = null
    /**
     * Set by initialize; receives the single startup result from markReady and every failure sent
     * through postError, including later ones from getConfiguration or getGvl.
     */
    private var completionCallback: ConsentCallback? = null
    private var vendorRepository: VendorListProvider? = null
    /**
     * Shared consent storage handed to every repository and consent object built in
     * initComponents; most getters return null until initialize has run.
     */
    private var consentManager: ConsentState? = null
    /**
     * Built with true as the first Consent argument, while tcfConsent gets false; giving, revoking
     * and reading consent go to both objects.
     */
    private var tcfConsentV2: Consent? = null
    private var tcfConsent: Consent? = null
    private var additionalConsent: ATPConsent? = null
    private var configRepository: ConfigurationProvider? = null
    private var config: LRPrivacyManagerConfig? = null
    private var apiKey: String? = null
    /**
     * Holds a CmpStatus name as a string, starting at STUB, and is moved by dispatchEvent,
     * postError and setSdkState.
     */
    private var sdkState: String = CmpStatus.STUB.name
    /**
     * Only markReady sets this to true and nothing here clears it; every readiness check in the
     * public calls reads it.
     */
    private var sdkReady: Boolean = false
    private var disclosureRepository: DisclosureRepository? = null
    /**
     * Held only so isSyncPending can ask whether it is still active; this object never cancels it.
     */
    private var plSyncJob: Job? = null
    /**
     * Base time for the preference-link timeout in silentUpdate; while null, the timeout counts as
     * already passed.
     */
    private var auditTimestamp: Long? = null
    private var languageCode: String? = null
    /**
     * Mirrors the configuration's allCountries flag; null means the configuration did not set it
     * and no GDPR value is written.
     */
    private var gdprApplies: Boolean? = null
    private var uiState: String? = null
    private var lastEvent: String? = null
    private var appContext: Context? = null
    /**
     * Guard against starting the consent activity twice: set in presentUiJob, cleared by
     * USER_ACTION_COMPLETE or setUiPresented.
     */
    private var uiPresented: Boolean = false
    /**
     * A single instance, so registerLifecycleObserver removes and re-adds the same observer.
     */
    private val backgroundObserver: LRBackgroundObserver = LRBackgroundObserver()
    private var translationsProvider: TranslationsProvider? = null
    private var syncManager: SyncManager? = null
    private var localStorage: LocalStorage? = null

    fun initialize(context: Context, lrCompletionHandlerCallback: ConsentCallback) {
        logInfo("SelmeMex SDK is initializing...")
        // LOADING is dispatched before any work, so sdkState reads LOADING for the whole startup.
        dispatchEvent(ConsentEvent.LOADING)
        // initComponents and runStartup both read appContext, so it is stored before either runs.
        appContext = context.applicationContext
        completionCallback = lrCompletionHandlerCallback
        initComponents()
        // Returns at once; readiness arrives later through completionCallback from the coroutine
        // that runStartup launches.
        runStartup()

        registerLifecycleObserver()
    }

    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        AndroidLogHandler.install()
        // The stored config supplies the appId for the configuration host and the preference-link
        // settings used by sync.
        config = lrConfiguration
        // Puts sdkState back to STUB.
        dispatchEvent(ConsentEvent.STUB)
        logInfo("SelmeMex SDK configured successfully.")
    }

    fun setUiCallback(callback: ConsentListener) {
        uiCallback = callback
    }

    fun giveConsent(
        callback: ConsentCallback,
        data: ConsentData?,
        screenId: Int?,
        eventOrigin: EventOrigin
    ) {
        // Calls made before markReady fail immediately through the given callback; nothing is
        // queued for later.
        if (!sdkReady) {
            callback.onComplete(false, ConsentError("Not able to give consent, until SDK is ready."))
            return
        }

        // The storage writes run on Default and the callback runs on Main. Any exception from the
        // writes reports false, and writes that already finished are not undone here.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.Default) {
                    // All three consent objects receive the same data in this order; a null data
                    // is passed on as null, which giveConsentWithoutData relies on.
                    additionalConsent?.giveConsent(data)
                    tcfConsent?.giveConsent(data, screenId, eventOrigin)
                    tcfConsentV2?.giveConsent(data, screenId, eventOrigin)
                }
                callback.onComplete(true, null)
            } catch (e: Exception) {
                callback.onComplete(
                    false,
                    ConsentError("Not able to give consent, error occurred ${e.localizedMessage}."),
                )
            }
        }
    }
    fun giveConsentWithoutData(
        callback: ConsentCallback,
        screenId: Int?,
        eventOrigin: EventOrigin
    ) {
        // Same path as giveConsent, so each consent object receives null data.
        giveConsent(callback, null, screenId, eventOrigin)
    }

    fun requestConsentData(callback: ConsentCallback, suppressUi: Boolean = false) {
        // Without initialize, appContext is null and the request is dropped without calling the
        // callback; the readiness check and the UI guard live in presentUiJob.
        if (appContext != null) {
            CoroutineScope(Dispatchers.Main).launch {
                presentUiJob(callback)
            }
        }
    }

    fun getConfiguration(callback: ConfigurationCallback) {
        // Before readiness the error goes both to the caller and, through postError, to the
        // completion callback, which also sets sdkState to ERROR.
        if (!sdkReady) {
            val error = ConsentError("Configuration can not be fetched until SDK is ready.")
            postError(error)
            callback.onResult(null, error)
            return
        }
        // Returns whatever configuration the repository holds, which may be null even once ready.
        callback.onResult(configRepository?.configuration, null)
    }

    fun getGvl(callback: VendorListCallback) {
        if (!sdkReady) {
            val error = ConsentError("Error while fetching global vendor list. SDK not ready yet.")
            postError(error)
            callback.onResult(null, error)
            return
        }
        // The list comes from the repository as held, fresh or fallback, and may be null.
        callback.onResult(vendorRepository?.getVendorList(), null)
    }

    fun setPlSyncJob(job: Job?) {
        plSyncJob = job
    }

    fun setLanguageCode(code: String) {
        languageCode = code
    }

    fun setUiPresented(value: Boolean) {
        uiPresented = value
    }

    fun isUiPresented(): Boolean {
        return uiPresented
    }

    fun isSdkReady(): Boolean {
        return sdkReady
    }

    private fun isSuppressUi(): Boolean {
        val conf = configRepository?.configuration
        // True only when a configuration exists and its suppressUserInterface is true; a missing
        // configuration counts as false.
        return if (conf?.suppressUserInterface == true) {
            true
        } else {
            false
        }
    }

    fun getTcString(): String? {
        // Read from consent storage; null before initialize.
        return consentManager?.tcString
    }

    fun getAuditId(): String? {
        return consentManager?.getAuditId()
    }

    fun getConsentData(): ConsentData? {
        // Combines both TC models with the current configuration; any of the three may be null,
        // for instance before initialize.
        return ConsentDataConverter.toConsentData(
            tcfConsent?.tcModel,
            tcfConsentV2?.tcModel,
            configRepository?.configuration
        )
    }

    fun getAppContext(): Context? {
        return appContext
    }

    /**
     * sdkState, uiState and lastEvent hold CmpStatus or EventStatus names written by
     * dispatchEvent.
     */
    fun getSdkState(): String = sdkState

    fun getUiState(): String? = uiState

    fun getLastEvent(): String? = lastEvent

    fun getPlSyncJob(): Job? = plSyncJob

    fun getPlConfiguration(): LRPreferenceLinkConfig? = config?.plConfiguration

    fun getPublisherConfiguration(): PublisherConfiguration? {
        return configRepository?.configuration?.consentDataConfig?.publisher
    }

    fun getResolvedLanguage(): String {
        val conf = configRepository?.configuration
        val lang = languageCode
        // Codes shorter than two characters fall back at once. Example: with supportedLocales [de,
        // en], "de-AT" matches through its prefix "de" and is returned whole as "de-AT"; "fr"
        // matches neither, logs a warning and gets defaultLocale, or "en" when there is no
        // configuration.
        return if (lang.isNullOrBlank() || lang.length < 2) {
            conf?.defaultLocale ?: "en"
        } else if (conf?.supportedLocales?.let { it.contains(lang) || it.contains(lang.substring(0, 2)) } == true) {
            lang
        } else {
            logWarning("Provided language($lang) not supported, falling back to default language.")
            conf?.defaultLocale ?: "en"
        }
    }

    fun getLanguage(): String {
        return getResolvedLanguage()
    }

    // The stored configuration counts as expired when it was fetched more than a week ago.
    private fun isConsentExpired(): Boolean {
        // A missing or empty fetch time counts as expired. Example: a fetch eight days ago is
        // 691,200,000 ms old, above the 604,800,000 ms limit, so it is expired; three days,
        // 259,200,000 ms, is not.
        val fetchTime = consentManager!!.getConfigurationFetchTime()
        if (!fetchTime.isNullOrEmpty()) {
            return DateUtils.now().time - fetchTime.toLong() > 7L * 24 * 60 * 60 * 1000
        }
        return true
    }

    fun isNewDay(): Boolean {
        val storage = consentManager
        // A stored day of -1 always counts as new; otherwise the stored day of the year is
        // compared with today's. Example: stored 45, today 46 gives true; stored 46 gives false.
        // With no storage the result is true.
        if (storage != null && storage.getLastActiveDay() == -1) return true
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        return !(storage != null && storage.getLastActiveDay() == today)
    }

    fun resetStorage() {
        // Clears consent, then removes every TCF key except GDPR-applies and every SelmeMex key
        // except APP_ID_TIME and the audit id, so those three survive a reset.
        consentManager?.clearConsent()
        consentManager?.let { storage ->
            val tcfKeys = PreferenceKeys.IabTcfKey.values()
                .filter { !listOf(PreferenceKeys.IabTcfKey.IABTCF_GDPR_APPLIES_KEY).contains(it) }
                .map { it.key }
            val selmeMexKeys = PreferenceKeys.SelmeMexKey.values()
                .filter {
                    !listOf(
                        PreferenceKeys.SelmeMexKey.APP_ID_TIME,
                        PreferenceKeys.SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY
                    ).contains(it)
                }
                .map { it.key }
            // Both key groups are removed in one call as a single set.
            storage.removeKeys((tcfKeys + selmeMexKeys).toSet())
        }
        consentManager?.resetDefaults()
        // Rewrites the CMP fields from the current configuration and vendor list plus fixed
        // remaining values, so the cleared storage carries CMP data again.
        consentManager?.setCmpData(
            configRepository?.configuration?.cmpId,
            PreferenceKeys.getCmpVersion(),
            vendorRepository?.getVendorList()?.tcfPolicyVersion,
            "AA",
            0
        )
        // A missing configuration writes version 0.
        consentManager?.configurationVersion = configRepository?.configuration?.configurationVersion ?: 0
        // The forced rebuild replaces both consent objects, the additional consent and the sync
        // manager, so all are built over the reset storage.
        createConsentManagers(true)
    }

    fun regenerateAuditId() {
        generateAuditId()
    }

    private fun generateAuditId() {
        // Writes a new id into consentManager and then tells listeners; runStartup calls this only
        // when no id is stored, regenerateAuditId every time.
        ConsentIdGenerator().createConsentId(consentManager)
        dispatchEvent(ConsentEvent.AUDIT_ID_CHANGED)
        logDebug("Audit id generated.")
    }

    private fun markReady() {
        // sdkReady is set first because resurfaceUi may call requestConsentData, whose
        // presentUiJob rejects every call made before readiness.
        sdkReady = true
        // The wall decision is computed once and shared by the loaded events and resurfacing, so
        // both act on the same answer.
        val shouldShow = shouldShowConsentWall()
        dispatchLoadedEvent(shouldShow)
        resurfaceUi(shouldShow)
        // The completion callback runs here directly, after any UI request has only been launched,
        // not finished.
        completionCallback?.onComplete(true, null)
    }

    fun updateDataSilently() {
        logDebug("Updating data silently...")
        // Leaves sdkReady alone and does not call the completion callback. A failed configuration
        // fetch is caught and logged by silentUpdate.
        CoroutineScope(Dispatchers.Main).launch {
            silentUpdate()
            // Runs after silentUpdate completes, so the wall decision sees the refreshed
            // configuration and vendor list.
            resurfaceUi(shouldShowConsentWall())
        }
    }

    fun dispatchEvent(event: ConsentEvent) {
        // Every event reaches onEvent through its own coroutine on Main, while the fields below
        // are written directly on the calling thread.
        CoroutineScope(Dispatchers.Main).launch { uiCallback?.onEvent(event) }
        // Only the events listed change state; any other event, such as AUDIT_ID_CHANGED, reaches
        // the listener alone.
        when (event) {
            ConsentEvent.TC_LOADED -> {
                lastEvent = EventStatus.TC_LOADED.name
                CoroutineScope(Dispatchers.Main).launch {
                    uiCallback?.onEventStatusChanged(EventStatus.TC_LOADED)
                }
            }
            ConsentEvent.CMP_UI_SHOWN -> {
                uiState = CmpStatus.VISIBLE.name
                lastEvent = EventStatus.CMP_UI_SHOWN.name
                CoroutineScope(Dispatchers.Main).launch {
                    uiCallback?.onEventStatusChanged(EventStatus.CMP_UI_SHOWN)
                }
            }

            ConsentEvent.USER_ACTION_COMPLETE -> {
                // The UI is closed, so the next request may present it again.
                uiPresented = false
                uiState = CmpStatus.HIDDEN.name
                lastEvent = EventStatus.USER_ACTION_COMPLETE.name
                CoroutineScope(Dispatchers.Main).launch {
                    uiCallback?.onEventStatusChanged(EventStatus.USER_ACTION_COMPLETE)
                }
            }

            // Lifecycle events move sdkState, while DISABLED changes only uiState.
            ConsentEvent.STUB -> sdkState = CmpStatus.STUB.name
            ConsentEvent.LOADING -> sdkState = CmpStatus.LOADING.name
            ConsentEvent.LOADED -> sdkState = CmpStatus.LOADED.name
            ConsentEvent.DISABLED -> uiState = CmpStatus.DISABLED.name
            else -> {}
        }
    }

    internal suspend fun setPlConfigIdentifyingValue(value: Any?, isConsentGranted: Boolean = false) {
        if (value == null) {
            logError("Unable to identify user, please add user id value.")
            return
        }

        // Only String, Int and Long are accepted, and the type name is stored next to the value.
        // Example: 42L is stored with type "Long"; a Double logs an error and nothing changes.
        val type = when (value) {
            is String -> "String"
            is Int -> "Int"
            is Long -> "Long"
            else -> {
                logError("Unable to identify user - invalid ID type, please add user with String or Number ID.")
                return
            }
        }

        val storedValue = consentManager?.getIdentifyingValue()
        // The in-memory preference-link value is updated even when storage is left alone, so
        // syncPreferenceLink's identifying-value check passes from here on.
        config?.plConfiguration?.identifyingValue = value

        // Storage is written only when the stored value is an empty string or a non-null value
        // that differs. Example: stored "a", new "b" writes; stored "a", new "a" does nothing; a
        // null stored value also skips the write.
        if ((storedValue is String && storedValue.isEmpty()) || (storedValue != null && storedValue != value)) {
            withContext(Dispatchers.IO) {
                consentManager?.setIdentifyingValue(value, type, isConsentGranted)
            }
            // Without granted consent resurfaceUi gets false and dispatches DISABLED instead of
            // showing the wall.
            val shouldShowCb = isConsentGranted && shouldShowConsentWall()
            resurfaceUi(shouldShowCb)
        }
    }

    fun syncPreferenceLink(
        continuation: Continuation<PreferenceSyncCallback>?,
        lrPLSyncCallback: PreferenceSyncCallback,
        isConsentGranted: Boolean = false,
    ) {
        // Four preconditions are checked in order: sync enabled, API key, identifying value,
        // identifying field. Each failure reports FAILURE through the callback and then resumes
        // the continuation, so a caller suspended in syncPreferenceLinkAwait is released on every
        // path.
        if (configRepository?.configuration?.preferenceLink?.enabled != true) {
            logWarning("Cross device consent sync is not enabled! If you want to enable it change the settings in console.")
            lrPLSyncCallback.onSyncResult(
                null,
                PLSynchronizationStatus.FAILURE,
                ConsentError("Cross device consent sync is not enabled! If you want to enable it change the settings in console.")
            )
            continuation?.resume(lrPLSyncCallback)
            return
        }

        logDebug("Syncing data for user started...")
        // apiKey is set only by fetchConfiguration, so this check fails until a configuration with
        // a preference-link key has been fetched.
        if (apiKey.isNullOrEmpty()) {
            logError("API KEY should not be null or empty")
            lrPLSyncCallback.onSyncResult(
                null,
                PLSynchronizationStatus.FAILURE,
                ConsentError("API KEY should not be null or empty")
            )
            continuation?.resume(lrPLSyncCallback)
            return
        }

        if (config?.plConfiguration?.identifyingValue == null) {
            logError("Identifying value should not be null or empty")
            lrPLSyncCallback.onSyncResult(
                null,
                PLSynchronizationStatus.FAILURE,
                ConsentError("Identifying value should not be null or empty")
            )
            continuation?.resume(lrPLSyncCallback)
            return
        }

        val identifyingField = configRepository?.configuration?.preferenceLink?.identifyingField
        if (identifyingField.isNullOrEmpty()) {
            logError("Identifying field should not be null or empty")
            lrPLSyncCallback.onSyncResult(
                null,
                PLSynchronizationStatus.FAILURE,
                ConsentError("Identifying field should not be null or empty")
            )
            continuation?.resume(lrPLSyncCallback)
            return
        }

        // The continuation is resumed only after synchronize returns, so awaiting callers wait for
        // the whole sync; a null syncManager goes straight to resuming.
        CoroutineScope(Dispatchers.Main).launch {
            syncManager?.synchronize(identifyingField, lrPLSyncCallback, isConsentGranted)
            continuation?.resume(lrPLSyncCallback)
        }
    }

    /**
     * Bridges the callback form into a suspend call that returns the same callback object it was
     * given; the sync result itself goes through that callback, and isConsentGranted stays at its
     * default false.
     */
    suspend fun syncPreferenceLinkAwait(lrPLSyncCallback: PreferenceSyncCallback): PreferenceSyncCallback =
        suspendCoroutine { continuation ->
            syncPreferenceLink(continuation, lrPLSyncCallback)
        }

    fun revokeAll(callback: ConsentCallback, screenId: Int?, eventOrigin: EventOrigin) {
        if (!sdkReady) {
            callback.onComplete(false, ConsentError("Not able to revoke all, until SDK is ready."))
            return
        }
        // The revocation runs in revokeAllJob, so this call returns before it finishes.
        CoroutineScope(Dispatchers.Main).launch { revokeAllJob(callback, screenId, eventOrigin) }
    }

    suspend fun getDisclosures(vendorId: Int): List<Disclosure>? {
        // Null when initialize has not built the repository.
        return disclosureRepository?.getDisclosures(vendorId)
    }

    suspend fun sendDau() {
        val vendorList = vendorRepository?.getVendorList()
        // The report is built from the vendor list currently held, which can be null, and posted
        // to the usage stream endpoint.
        DauReporter(consentManager, configRepository, vendorList)
            .send(ConsentApi("https://gdpr-mobile-dau-prod.privacymanager.io/kinesis/streams/"), consentManager)
    }

    private fun resurfaceUi(shouldResurface: Boolean) {
        logDebug("UI should be resurfaced value: $shouldResurface")
        val event = if (shouldResurface) {
            val conf = configRepository?.configuration
            logDebug("Suppress UI: ${conf?.suppressUserInterface}")
            logDebug("Automatically display consent wall: ${conf?.automaticallyDisplayConsentWall}")

            // When the wall should show, suppressed UI, disabled automatic display or a disabled
            // notice each hand the decision to the app through SHOULD_PRESENT_CONSENT_WALL. Only
            // when none applies, including when no configuration exists, the SDK opens the UI
            // itself and returns without dispatching.
            when {
                conf?.suppressUserInterface == true -> ConsentEvent.SHOULD_PRESENT_CONSENT_WALL
                conf?.automaticallyDisplayConsentWall == false -> ConsentEvent.SHOULD_PRESENT_CONSENT_WALL
                conf?.displayNotice == false -> ConsentEvent.SHOULD_PRESENT_CONSENT_WALL
                else -> {
                    // The empty callback discards the outcome of the request; an already shown UI
                    // is still reported through its own event.
                    requestConsentData(object : ConsentCallback {
                        override fun onComplete(success: Boolean, error: ConsentError?) {}
                    })
                    return
                }
            }
        } else {
            // No wall is needed, so DISABLED marks uiState as disabled.
            ConsentEvent.DISABLED
        }
        dispatchEvent(event)
    }

    private fun initComponents() {
        // Each component is built only while still null, so a repeated initialize reuses the
        // existing ones; creation order follows the dependencies, storage before the repositories
        // that take it.
        if (consentManager == null) {
            // Consent state reads both the default shared preferences and a private preferences
            // file of the app.
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext)
            val appPrefs = appContext?.applicationContext
                ?.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
            consentManager = ConsentState(defaultPrefs, appPrefs)
        }
        if (localStorage == null) localStorage = LocalStorage(appContext!!)
        if (vendorRepository == null) {
            vendorRepository = VendorListProvider(
                VendorListNetwork(ConsentApi("https://vendors.privacymanager.io/")),
                localStorage,
                VendorListSource(appContext!!)
            )
        }
        if (translationsProvider == null) {
            translationsProvider = TranslationsProvider(
                ConsentApi("https://vendors.privacymanager.io/"), VendorListSource(appContext!!)
            )
        }
        if (disclosureRepository == null) {
            disclosureRepository = DisclosureRepository(DisclosureApi(), vendorRepository)
        }
        if (configRepository == null) {
            // The host embeds config.appId, so an empty appId still builds a repository here;
            // fetchConfiguration rejects it later.
            val host = "https://gdpr-wrapper.privacymanager.io/gdpr/" + config!!.appId + "/"
            configRepository = ConfigurationProvider(
                ConsentApi(host),
                consentManager,
                ConfigurationStorage(appContext!!),
                config!!
            )
        }
        // Consent objects come last because they take every repository built above.
        createConsentManagers()
    }

    private fun createConsentManagers(force: Boolean = false) {
        // force is true only from resetStorage; otherwise existing objects are kept. Both Consent
        // objects share storage, repositories and codecs and differ only in the first argument.
        if (force || tcfConsent == null) {
            tcfConsent = Consent(
                false, null, localStorage, vendorRepository, consentManager, configRepository,
                TcStringEncoder(), TcStringDecoder()
            )
        }
        if (force || tcfConsentV2 == null) {
            tcfConsentV2 = Consent(
                true, null, localStorage, vendorRepository, consentManager, configRepository,
                TcStringEncoder(), TcStringDecoder()
            )
        }
        if (force || additionalConsent == null) {
            additionalConsent = ATPConsent(vendorRepository, consentManager, configRepository, ACStringGenerator())
        }
        if (force || syncManager == null) {
            syncManager = SyncManager(vendorRepository, consentManager, configRepository)
        }
    }

    private fun launchDauReport() {
        // Runs on Default apart from the startup chain, so the report never delays readiness; it
        // sends only when isNewDay is true.
        CoroutineScope(Dispatchers.Default).launch {
            if (isNewDay()) sendDau()
        }
    }

    private fun runStartup() {
        launchDauReport()
        val auditId = consentManager?.getAuditId()
        // The audit id is created before any network step, so it exists even if startup fails
        // later.
        if (auditId.isNullOrEmpty()) generateAuditId()
        CoroutineScope(Dispatchers.Main).launch {
            // The steps run in sequence because GDPR geo-targeting and vendor-list publishing both
            // read the fetched configuration, and markReady comes last so sdkReady is set only
            // after all three.
            try {
                fetchConfiguration()
                checkIfGDPRApplies()
                fetchGVL()
                markReady()
            } catch (e: IllegalArgumentException) {
                // postError has already reported it; the SDK stays in ERROR and the app runs on.
                logError(e.message)
            }
        }
    }

    private fun registerLifecycleObserver() {
        // Removing first keeps the single observer from being registered twice.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    private fun dispatchLoadedEvent(showConsentWall: Boolean) {
        // Without a UI listener neither event is dispatched, so sdkState is not moved to LOADED
        // here.
        if (uiCallback != null) {
            val tcLoaded = consentManager?.tcString != null
            // TC_LOADED is sent only when a TC string exists and no wall will show; LOADED always
            // follows whenever a listener is set.
            if (tcLoaded && !showConsentWall) {
                dispatchEvent(ConsentEvent.TC_LOADED)
            }
            dispatchEvent(ConsentEvent.LOADED)
        }
    }

    private fun postError(error: ConsentError) {
        // The callback is posted to Main, but sdkState becomes ERROR immediately, so a check of
        // the state right after postError already sees it.
        CoroutineScope(Dispatchers.Main).launch { completionCallback?.onComplete(false, error) }
        sdkState = CmpStatus.ERROR.name
    }

    private fun setGdprApplies(applies: Boolean) {
        logDebug("GDPR applies is $applies")
        // Stored as 1 or 0.
        consentManager?.setGdprApplies(if (applies) 1 else 0)
    }

    private fun setGdprFromGeolocation(geolocation: Geolocation) {
        val countries = configRepository?.configuration?.geoTargeting?.countries ?: return
        val include = configRepository?.configuration?.geoTargeting?.includeSelection ?: return
        // Example: countries [DE, FR] with includeSelection false and a US location gives applies
        // true; with includeSelection true, DE gives true and US false. Missing countries or
        // includeSelection leave the stored value unchanged.
        val contains = countries.contains(geolocation.country)
        setGdprApplies(if (include) contains else !contains)
    }

    private fun shouldShowConsentWall(): Boolean {
        val conf = configRepository?.configuration
        // The decision itself lives in ConsentDisplayPolicy; this supplies the current
        // configuration and the consent storage, which must exist.
        return ConsentDisplayPolicy.Companion.shouldShowConsent(
            conf, consentManager!!
        )
    }

    private suspend fun fetchConfiguration() {
        // The loaded flag stays false for the whole fetch and is set again below from whether a
        // configuration is present.
        consentManager?.setConfigurationLoaded(false)
        if (config?.appId.isNullOrEmpty()) {
            // The error is posted first, then the exception ends runStartup's sequence before GDPR
            // and vendor-list steps.
            postError(ConsentError("No appId provided!"))
            throw IllegalArgumentException("No appId provided!")
        }
        logDebug("Fetching configuration...")
        val isValid = configRepository?.fetchConfiguration() ?: false
        // A failed validation is tolerated while the last validated fetch is under a week old, and
        // the repository's current configuration is used; otherwise startup stops in ERROR.
        if (!isValid && isConsentExpired()) {
            postError(ConsentError("Failed to validate. Provide valid appId!"))
            throw IllegalArgumentException("Failed to validate. Provide valid appId!")
        }
        val configuration = configRepository?.configuration
        consentManager?.setConfigurationLoaded(configuration != null)
        // Cached here for syncPreferenceLink's API-key check.
        apiKey = configuration?.preferenceLink?.apiKey
        // Debug logging follows the configuration on every fetch.
        AndroidLogHandler.setDebugLogging(configuration?.logging == true)
        logDebug("Fetching configuration successfully finished")
        // Stored as epoch milliseconds in string form, which isConsentExpired parses. Only a
        // validated fetch starts a new grace period.
        if (isValid) consentManager?.setConfigurationFetchTime(DateUtils.now().time.toString())
    }

    private suspend fun fetchGVL(): Boolean? {
        logDebug("Fetching global vendor list...")
        // The loaded flag is false during retrieval; afterwards it reflects whether any list,
        // fresh or fallback, is available.
        consentManager?.setVendorListLoaded(false)
        val updated = vendorRepository?.retrieveGvl()
        publishVendorList(updated)
        consentManager?.setVendorListLoaded(vendorRepository?.getVendorList() != null)
        // Returns retrieveGvl's result, or null when no repository exists.
        return updated
    }

    private suspend fun checkIfGDPRApplies() {
        val allCountries = configRepository?.configuration?.geoTargeting?.allCountries
        gdprApplies = allCountries
        logDebug("GDPR applies from configuration(allCountries): $allCountries")
        // Three outcomes: null writes nothing, true writes applies, false decides by location.
        val applies = gdprApplies ?: return

        if (applies) {
            setGdprApplies(true)
            return
        }

        val geoService = ConsentApi("https://geo.privacymanager.io/")
        // Any failure of the location request is turned into a null location, the same as a
        // missing body.
        val geolocation = try {
            geoService.geolocationService.fetchGeolocation().body()
        } catch (e: Exception) {
            null
        }
        if (geolocation != null) {
            logDebug("Your country and region is: $geolocation")
            setGdprFromGeolocation(geolocation)
        } else {
            // Without a location GDPR is taken to apply.
            setGdprApplies(true)
        }
    }

    internal fun dispatchError(error: ConsentError) {
        // Goes only to the UI listener on Main; unlike postError it neither calls the completion
        // callback nor changes sdkState.
        CoroutineScope(Dispatchers.Main).launch {
            uiCallback?.onError(error)
        }
    }

    /**
     * Callback that only logs; the presentation result is otherwise ignored.
     */
    internal class UiPresentedListener : ConsentCallback {
        override fun onComplete(success: Boolean, error: ConsentError?) {
            logDebug("UI presented")
        }
    }

    private object UpdateDataCallback : PreferenceSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            message: ConsentError?
        ) {
            // The sync result is not used here
        }
    }

    /**
     * Result sink for the sync run before the UI opens; presentUiJob only needs the sync to
     * finish.
     */
    private object PresentUiConsentCallback : PreferenceSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            message: ConsentError?
        ) {
        }
    }

    /**
     * True only for a non-null, non-empty TC string, so false before initialize.
     */
    fun isConsentPresent(): Boolean = !consentManager?.tcString.isNullOrEmpty()

    // A sync is pending while the job handed to setPlSyncJob runs.
    fun isSyncPending(): Boolean = plSyncJob?.isActive == true

    fun getAuditTimestamp(): Long? = auditTimestamp

    /**
     * Feeds the timeout calculation in silentUpdate.
     */
    fun setAuditTimestamp(timestamp: Long?) {
        auditTimestamp = timestamp
    }

    private fun setSdkState(state: String) {
        sdkState = state
    }

    /**
     * Once ready the state is always LOADED; before that the current value, such as ERROR, is
     * kept.
     */
    private fun computeSdkState(): String = if (sdkReady) CmpStatus.LOADED.name else sdkState

    suspend fun CoroutineScope.presentUiJob(
        callback: ConsentCallback,
        syncOnPresent: Boolean = true
    ) {
        if (!isSdkReady()) {
            callback.onComplete(
                false,
                ConsentError("Not able to present UI, until SDK is ready.")
            )
            return
        }

        // uiPresented is set below before the activity starts, so a second call ends here until
        // USER_ACTION_COMPLETE clears it.
        if (isUiPresented()) {
            logInfo(
                "UI already presented."
            )
            dispatchEvent(ConsentEvent.USERINTERFACE_ALREADY_PRESENTED)
            return
        }

        // The sync runs on IO before presenting, and any failure is only logged so the UI still
        // opens.
        try {
            withContext(Dispatchers.IO) {

                presentUiConsentSync(syncOnPresent)
            }
        } catch (exception: Exception) {
            logWarning(
                "Syncing consent data failed with an error: ${exception.localizedMessage}"
            )

        }
        // A TC string present after the sync makes tcfConsent recreate its storage before the
        // activity starts.
        if (isConsentPresent()) tcfConsent?.recreateStorage()

        // Checked again because the sync suspends, and another call on Main can set the flag
        // meanwhile.
        if (!isUiPresented()) {
            setUiPresented(true)

            // The consent screen (ParentHomeScreen) is named, so this object does not depend on
            // the screen classes.
            val intent = Intent().setClassName(getAppContext()!!, "com.selmemex.mobilesdk.ui.activity.ParentHomeScreen")
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            getAppContext()!!.startActivity(intent)
        }

        // CMP_UI_SHOWN and success are reported even when the second check found the flag already
        // set.
        dispatchEvent(ConsentEvent.CMP_UI_SHOWN)
        callback.onComplete(true, null)

    }

    private suspend fun presentUiConsentSync(syncOnPresent: Boolean) {
        // Skipped when no sync was asked for or a preference-link job is still running, so two
        // syncs do not overlap.
        if (syncOnPresent && !isSyncPending()) {
            syncPreferenceLinkAwait(
                PresentUiConsentCallback
            )
        }
    }

    suspend fun revokeAllJob(
        callback: ConsentCallback,
        screenId: Int?,
        eventOrigin: EventOrigin
    ) {

        // Public suspend form of revokeAll with no readiness check: the revocation runs on
        // Default, and the callback runs in the caller's context, Main when reached through
        // revokeAll.
        try {
            withContext(Dispatchers.Default) {

                revokeAllSyncBlock(screenId, eventOrigin)
            }

            callback.onComplete(true, null)
        } catch (exception: Exception) {
            callback.onComplete(
                false,
                ConsentError(
                    "Not able to revoke consent, error occurred ${exception.localizedMessage}."
                )
            )
        }
    }

    private suspend fun revokeAllSyncBlock(screenId: Int?, eventOrigin: EventOrigin) {
        // Order is additionalConsent, tcfConsent, then tcfConsentV2. A throw stops the later steps and
        // the callback reports failure.
        additionalConsent?.revokeConsent()

        tcfConsent?.revokeConsent(screenId, eventOrigin)
        tcfConsentV2?.revokeConsent(screenId, eventOrigin)
    }

    suspend fun updateDataConfigBlock() {

        // Runs the vendor repository's change check with the consent storage and current
        // configuration; consentManager must exist here.
        vendorRepository?.apply {
            checkIfGvlIsChanged(
                consentManager!!,
                configRepository?.configuration
            )
        }
    }

    /**
     * Publishes the vendor list: a fresh network list is compared with the stored one, translated
     * and saved; otherwise the offline list gets the configuration's filters.
     */
    private suspend fun publishVendorList(gvlUpdated: Boolean?) {
        val configuration = configRepository?.configuration
        // Translations are checked for the resolved language before saving, so the saved list gets
        // current translations; a null or false result takes the fallback list with whatever
        // translations are held.
        if (gvlUpdated == true) {
            updateDataConfigBlock()
            configuration?.let { translationsProvider?.checkTranslations(it, getResolvedLanguage()) }
            vendorRepository?.saveVendorList(configuration, translationsProvider?.translations)
        } else {
            vendorRepository?.useFallbackVendorList(configuration, translationsProvider?.translations)
        }
    }

    private suspend fun CoroutineScope.silentUpdate() {
        try {
            withContext(Dispatchers.IO) {
                // Vendor list and configuration are fetched concurrently, and both are awaited
                // before publishVendorList, which reads the configuration.
                val gvlDeferred = async { vendorRepository?.retrieveGvl() }
                val configDeferred = async { fetchConfiguration() }

                val gvlUpdated = gvlDeferred.await()
                configDeferred.await()

                publishVendorList(gvlUpdated)

                val preferenceLink = configRepository?.configuration?.preferenceLink
                if (preferenceLink != null && preferenceLink.enabled == true) {
                    // Example: timeoutOption "minutes" with timeoutValue 5 adds 300,000 ms to the
                    // audit timestamp; an unknown option gives multiplier 0, so the deadline is
                    // the audit timestamp itself.
                    val multiplier = when (preferenceLink.timeoutOption) {
                        "seconds" -> 1000
                        "minutes" -> 60000
                        "hours" -> 3600000
                        else -> 0
                    }
                    // Without an audit timestamp the deadline is 0, always in the past, so a sync
                    // runs unless one is pending.
                    val timeToUpdate = getAuditTimestamp()?.let {
                        it + (preferenceLink.timeoutValue ?: 0L) * multiplier
                    } ?: 0L
                    if (timeToUpdate < DateUtils.now().time && !isSyncPending()) {
                        syncPreferenceLinkAwait(UpdateDataCallback)
                    }
                }

                // A TC string present after the refresh makes tcfConsent recreate its storage.
                if (isConsentPresent()) tcfConsent?.recreateStorage()

                // Skipped when any earlier step throws, so an ERROR set by postError stays in
                // place.
                setSdkState(computeSdkState())
                // Launched inside withContext's scope, so the block waits for the report before
                // returning and its failure reaches the catch below.
                launch { if (isNewDay()) sendDau() }
            }
        } catch (e: Exception) {
            logWarning("Silent update failed: ${e.localizedMessage}")
        }
    }
}
