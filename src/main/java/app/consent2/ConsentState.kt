package app.consent2

import android.content.SharedPreferences
import app.persistence.ConfigurationListener
import util.PreferenceKeys
import util.PreferenceKeys.IabTcfKey
import util.PreferenceKeys.SelmeMexKey
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The consent store: the IABTCF_* keys go to the default preferences, where the ad SDKs read them;
 * the SDK's own keys go to its private preferences (appPrefs, or the default ones without it).
 */
class ConsentState(
    private val defaultPrefs: SharedPreferences,
    appPrefs: SharedPreferences?,
) : ConfigurationListener {
    private val prefs: SharedPreferences = appPrefs ?: defaultPrefs

    /** A bit-string IABTCF_* key of the default preferences, "" when absent. */
    private fun tcf(key: IabTcfKey) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String = defaultPrefs.getString(key.key, "") ?: ""
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
            defaultPrefs.edit().putString(key.key, value).apply()
    }
    private fun own(key: SelmeMexKey) = key.key

    override var tcString: String?
        get() = defaultPrefs.getString(IabTcfKey.IABTCF_TC_STRING_KEY.key, null)
        set(value) = defaultPrefs.edit().putString(IabTcfKey.IABTCF_TC_STRING_KEY.key, value).apply()
    // The second TC string and the configuration version stay beside the IABTCF keys, where a
    // preference-link pull writes them.
    override var tcStringV2: String
        get() = defaultPrefs.getString(own(SelmeMexKey.TC_STRING_V2_KEY), "") ?: ""
        set(value) = defaultPrefs.edit().putString(own(SelmeMexKey.TC_STRING_V2_KEY), value).apply()
    override var acString: String?
        get() = defaultPrefs.getString(IabTcfKey.IABTCF_ADDTL_CONSENT_KEY.key, null)
        set(value) = defaultPrefs.edit().putString(IabTcfKey.IABTCF_ADDTL_CONSENT_KEY.key, value).apply()
    override var isConsentSaved: Boolean
        get() = prefs.getBoolean(own(SelmeMexKey.CONSENT_SAVED_KEY), false)
        set(value) = prefs.edit().putBoolean(own(SelmeMexKey.CONSENT_SAVED_KEY), value).apply()
    override var configurationVersion: Int
        get() = defaultPrefs.getInt(own(SelmeMexKey.CONFIGURATION_VERSION_KEY), 0)
        set(value) = defaultPrefs.edit().putInt(own(SelmeMexKey.CONFIGURATION_VERSION_KEY), value).apply()
    override var purposeOneTreatment: Int
        get() = defaultPrefs.getInt(IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.key, 0)
        set(value) = defaultPrefs.edit().putInt(IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.key, value).apply()
    override var purposesConsent: String by tcf(IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY)
    override var specialFeaturesOptIn: String by tcf(IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY)
    override var vendorsConsent: String by tcf(IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY)
    override var vendorLegIntsConsent: String by tcf(IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY)
    override var purposesLITransparency: String by tcf(IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY)
    override var consentPurposes: String by tcf(IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY)
    override var consentLegInts: String by tcf(IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY)
    override var publisherLegInts: String by tcf(IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY)
    override var publisherConsents: String by tcf(IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY)

    override fun getGdprStatus(): Int? = IabTcfKey.IABTCF_GDPR_APPLIES_KEY.key
        .takeIf { defaultPrefs.contains(it) }?.let { defaultPrefs.getInt(it, 1) }

    fun setGdprApplies(applies: Int) =
        defaultPrefs.edit().putInt(IabTcfKey.IABTCF_GDPR_APPLIES_KEY.key, applies).apply()

    /** The last-updated time of the saved consent: the start of the redisplay period. */
    override fun getSuppressionTimestamp(): Long = prefs.getLong(own(SelmeMexKey.LAST_UPDATED_KEY), 0L)

    override fun setLastUpdated(time: Long) = prefs.edit().putLong(own(SelmeMexKey.LAST_UPDATED_KEY), time).apply()

    override fun getNextDisplayTime(): Long = prefs.getLong(own(SelmeMexKey.NEXT_DISPLAY_TIME_KEY), 0L)

    override fun setNextDisplayTime(time: Long) =
        prefs.edit().putLong(own(SelmeMexKey.NEXT_DISPLAY_TIME_KEY), time).apply()

    override fun isVendorChanged(): Boolean = prefs.getBoolean(own(SelmeMexKey.VENDORS_CHANGED_KEY), false)

    override fun onVendorsChanged(changed: Boolean) =
        prefs.edit().putBoolean(own(SelmeMexKey.VENDORS_CHANGED_KEY), changed).apply()

    override fun isConfigChanged(): Boolean = prefs.getBoolean(own(SelmeMexKey.CONFIG_CHANGED_KEY), false)

    override fun setConfigurationChanged(changed: Boolean) =
        prefs.edit().putBoolean(own(SelmeMexKey.CONFIG_CHANGED_KEY), changed).apply()

    /** Accepted: the saved consent allows some purpose. Rejected: a consent is saved that allows none. */
    override fun isAccepted(): Boolean = purposesConsent.contains('1')

    override fun isRejected(): Boolean = !tcString.isNullOrEmpty() && !isAccepted()

    /**
     * A new consent starts a new redisplay period: the next display time is set to time (0 lets
     * the policy compute it again), and the vendor and configuration changes count as seen.
     */
    override fun resetTimestamp(time: Long) {
        prefs.edit().putLong(own(SelmeMexKey.NEXT_DISPLAY_TIME_KEY), time)
            .putBoolean(own(SelmeMexKey.VENDORS_CHANGED_KEY), false)
            .putBoolean(own(SelmeMexKey.CONFIG_CHANGED_KEY), false).apply()
    }

    override fun setConsentId(consentId: String) =
        prefs.edit().putString(own(SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY), consentId).apply()

    fun getAuditId(): String? = prefs.getString(own(SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY), null)

    /**
     * Removes the IABTCF_* keys a TC string is written to; IABTCF_gdprApplies (from the location)
     * and IABTCF_AddtlConsent (from the additional consent) stay.
     */
    override fun clearAll() {
        val kept = setOf(IabTcfKey.IABTCF_GDPR_APPLIES_KEY.key, IabTcfKey.IABTCF_ADDTL_CONSENT_KEY.key)
        val editor = defaultPrefs.edit()
        defaultPrefs.all.keys.filter { it.startsWith("IABTCF_") && it !in kept }.forEach { editor.remove(it) }
        editor.apply()
    }

    override fun setTcfData(cmpId: Int?, vendorListVersion: Int?, policyVersion: Int?, publisherCC: String, serviceSpecific: Int) {
        setCmpData(cmpId, PreferenceKeys.getCmpVersion(), policyVersion, publisherCC, serviceSpecific)
        prefs.edit().putInt(own(SelmeMexKey.VENDOR_LIST_VERSION_KEY), vendorListVersion ?: 0).apply()
    }

    fun setCmpData(cmpId: Int?, cmpVersion: Int, tcfPolicyVersion: Int?, publisherCC: String, serviceSpecific: Int) {
        val editor = defaultPrefs.edit()
        cmpId?.let { editor.putInt(IabTcfKey.IABTCF_CMP_SDK_ID_KEY.key, it) }
        tcfPolicyVersion?.let { editor.putInt(IabTcfKey.IABTCF_POLICY_VERSION_KEY.key, it) }
        editor.putInt(IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.key, cmpVersion)
            .putString(IabTcfKey.IABTCF_PUBLISHER_CC_KEY.key, publisherCC).apply()
        prefs.edit().putInt(own(SelmeMexKey.SERVICE_SPECIFIC_KEY), serviceSpecific).apply()
    }

    override fun setPublisherRestriction(restriction: String, purposeId: Int) =
        defaultPrefs.edit().putString(PreferenceKeys.PUBLISHER_RESTRICTIONS_PREFIX + purposeId, restriction).apply()

    /** Removes both TC strings, so no consent is present. */
    fun clearConsent() {
        defaultPrefs.edit().remove(IabTcfKey.IABTCF_TC_STRING_KEY.key).apply()
        defaultPrefs.edit().remove(own(SelmeMexKey.TC_STRING_V2_KEY)).apply()
        prefs.edit().remove(own(SelmeMexKey.CONSENT_SAVED_KEY)).apply()
    }

    fun removeKeys(keys: Set<String>) {
        defaultPrefs.edit().apply { keys.forEach { remove(it) } }.apply()
        prefs.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    /** Starts the redisplay state over: no next display time, nothing changed. */
    fun resetDefaults() = resetTimestamp(0L)

    fun getConfigurationFetchTime(): String? = prefs.getString(own(SelmeMexKey.APP_ID_TIME), null)

    fun setConfigurationFetchTime(time: String) = prefs.edit().putString(own(SelmeMexKey.APP_ID_TIME), time).apply()

    fun setConfigurationLoaded(loaded: Boolean) =
        prefs.edit().putBoolean(own(SelmeMexKey.CONFIGURATION_LOADED_KEY), loaded).apply()

    fun setVendorListLoaded(loaded: Boolean) =
        prefs.edit().putBoolean(own(SelmeMexKey.VENDOR_LIST_LOADED_KEY), loaded).apply()

    /** Day of the year of the last daily-active-user report, -1 when none was sent. */
    fun getLastActiveDay(): Int = prefs.getInt(own(SelmeMexKey.LAST_ACTIVE_DAY_KEY), -1)

    fun setLastActiveDay(day: Int) = prefs.edit().putInt(own(SelmeMexKey.LAST_ACTIVE_DAY_KEY), day).apply()

    /** The preference-link user id, with the type it was given as (String, Int or Long). */
    fun getIdentifyingValue(): Any? {
        val value = prefs.getString(own(SelmeMexKey.IDENTIFYING_VALUE_KEY), null) ?: return null
        return when (prefs.getString(own(SelmeMexKey.IDENTIFYING_TYPE_KEY), null)) {
            "Int" -> value.toIntOrNull()
            "Long" -> value.toLongOrNull()
            else -> value
        }
    }

    fun setIdentifyingValue(value: Any, type: String, isConsentGranted: Boolean) {
        prefs.edit().putString(own(SelmeMexKey.IDENTIFYING_VALUE_KEY), value.toString())
            .putString(own(SelmeMexKey.IDENTIFYING_TYPE_KEY), type)
            .putBoolean(own(SelmeMexKey.CONSENT_GRANTED_KEY), isConsentGranted).apply()
    }
}
