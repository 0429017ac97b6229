/*
 * Names the consent SDK's preference keys as enum entries holding their strings, together with the
 * prefix of the per-purpose restriction keys and the fixed CMP version 1. Constants.ConsentKey
 * takes four of these strings as the keys under which synced consent values are stored.
 */
package util

/**
 * The keys the consent SDK stores: the IAB TCF keys in the default preferences (read by the ad
 * SDKs) and the SDK's own keys in its private preferences.
 */
object PreferenceKeys {
    /**
     * The IAB TCF fixes these names, and readers look them up verbatim, so changing one hides the
     * value from them.
     */
    enum class IabTcfKey(val key: String) {
        IABTCF_CMP_SDK_ID_KEY("IABTCF_CmpSdkID"),
        IABTCF_CMP_SDK_VERSION_KEY("IABTCF_CmpSdkVersion"),
        IABTCF_POLICY_VERSION_KEY("IABTCF_PolicyVersion"),
        IABTCF_GDPR_APPLIES_KEY("IABTCF_gdprApplies"),
        IABTCF_PUBLISHER_CC_KEY("IABTCF_PublisherCC"),
        IABTCF_PURPOSE_ONE_TREATMENT_KEY("IABTCF_PurposeOneTreatment"),
        /**
         * This is also the preference key of Constants.ConsentKey.IAB_TC_STRING, the local side of
         * the synced iabTcString field.
         */
        IABTCF_TC_STRING_KEY("IABTCF_TCString"),
        /**
         * Constants.ConsentKey.IABTCF_ADDTLCONSENT stores the synced addtlConsent field under this
         * key.
         */
        IABTCF_ADDTL_CONSENT_KEY("IABTCF_AddtlConsent"),
        IABTCF_VENDOR_CONSENTS_KEY("IABTCF_VendorConsents"),
        IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY("IABTCF_VendorLegitimateInterests"),
        IABTCF_PURPOSE_CONSENTS_KEY("IABTCF_PurposeConsents"),
        IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY("IABTCF_PurposeLegitimateInterests"),
        IABTCF_SPECIAL_FEATURES_OPT_INS_KEY("IABTCF_SpecialFeaturesOptIns"),
        IABTCF_PUBLISHER_CONSENT_KEY("IABTCF_PublisherConsent"),
        IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherLegitimateInterests"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY("IABTCF_PublisherCustomPurposesConsents"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherCustomPurposesLegitimateInterests"),
    }

    /** Prefix of the per-purpose IABTCF_PublisherRestrictions{id} keys. */
    const val PUBLISHER_RESTRICTIONS_PREFIX = "IABTCF_PublisherRestrictions"

    /**
     * Every value starts with selmemex_. Renaming one leaves whatever is already stored under the
     * old name unread.
     */
    enum class SelmeMexKey(val key: String) {
        APP_ID_TIME("selmemex_app_id_time"),
        LIVE_RAMP_AUDIT_ID_KEY("selmemex_audit_id"),
        /**
         * Constants.ConsentKey.LR_TC_STRING shares this key, and LIVE_RAMP_TCF_CONFIG_VERSION
         * shares CONFIGURATION_VERSION_KEY below.
         */
        TC_STRING_V2_KEY("selmemex_tc_string_v2"),
        CONFIGURATION_VERSION_KEY("selmemex_configuration_version"),
        VENDOR_LIST_VERSION_KEY("selmemex_vendor_list_version"),
        SERVICE_SPECIFIC_KEY("selmemex_service_specific"),
        CONSENT_SAVED_KEY("selmemex_consent_saved"),
        LAST_UPDATED_KEY("selmemex_last_updated"),
        NEXT_DISPLAY_TIME_KEY("selmemex_next_display_time"),
        VENDORS_CHANGED_KEY("selmemex_vendors_changed"),
        CONFIG_CHANGED_KEY("selmemex_config_changed"),
        CONFIGURATION_LOADED_KEY("selmemex_configuration_loaded"),
        VENDOR_LIST_LOADED_KEY("selmemex_vendor_list_loaded"),
        LAST_ACTIVE_DAY_KEY("selmemex_last_active_day"),
        IDENTIFYING_VALUE_KEY("selmemex_identifying_value"),
        IDENTIFYING_TYPE_KEY("selmemex_identifying_type"),
        CONSENT_GRANTED_KEY("selmemex_consent_granted"),
    }

    /** The SDK version written as the CMP version into TC strings and IABTCF_CmpSdkVersion. */
    fun getCmpVersion(): Int = 1
}
