package util

/** Constants of the consent SDK. */
object Constants {
    /**
     * The consent values a preference-link record carries: *_KEY is the field name in the record,
     * the other the preference key it is kept under (the default preferences).
     */
    enum class ConsentKey(private val key: String) {
        IAB_TC_STRING_KEY("iabTcString"),
        IAB_TC_STRING(PreferenceKeys.IabTcfKey.IABTCF_TC_STRING_KEY.key),
        LR_TC_STRING_KEY("selmemexTcString"),
        LR_TC_STRING(PreferenceKeys.SelmeMexKey.TC_STRING_V2_KEY.key),
        IABTCF_ADDTLCONSENT_KEY("addtlConsent"),
        IABTCF_ADDTLCONSENT(PreferenceKeys.IabTcfKey.IABTCF_ADDTL_CONSENT_KEY.key),
        LIVE_RAMP_TCF_CONFIG_VERSION_KEY("configurationVersion"),
        LIVE_RAMP_TCF_CONFIG_VERSION(PreferenceKeys.SelmeMexKey.CONFIGURATION_VERSION_KEY.key),
        LAST_SYNC_TIME("selmemex_last_sync_time");

        fun key(): String = key
    }
}
