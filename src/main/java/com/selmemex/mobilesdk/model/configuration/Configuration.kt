/*
 * Serializable model of the SDK configuration and its nested sections, with one class per JSON
 * object. Every field is a nullable var with a null default, so a partial document still decodes
 * and later code can overwrite fields in place. The companion decodes UTF-8 bytes with a lenient
 * Json instance. setDefaultValues runs afterwards to fill the locale fields and the four redisplay
 * periods the server left out.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The SDK configuration: fetched from the configuration host, stored as a file, or read from the
 * app's fallback asset (gdpr-mobile-selmemex.json). Redisplay periods are in seconds.
 */
@Serializable
data class Configuration(
    var cmpId: Int? = null,
    var configurationVersion: Int? = null,
    var suppressUserInterface: Boolean? = null,
    var automaticallyDisplayConsentWall: Boolean? = null,
    var displayNotice: Boolean? = null,
    var logging: Boolean? = null,
    var defaultLocale: String? = null,
    var supportedLocales: List<String>? = null,
    var consentDataConfig: ConsentDataConfig? = null,
    var preferenceLink: PreferenceLink? = null,
    var geoTargeting: GeoTargeting? = null,
    var redisplayAfter: RedisplayAfter? = null,
    var disclosure: DisclosureConfig? = null,
    var uiConfig: UiConfiguration? = null,
    var localization: Localization? = null,
    var topics: Topics? = null,
) {
    companion object {
        /**
         * ignoreUnknownKeys lets fields this model does not declare pass through. Other malformed
         * JSON still throws from decodeFromString, and invoke does not catch it.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /** Parses the JSON bytes of a configuration file; null when there are none. */
        operator fun invoke(bytes: ByteArray?): Configuration? =
            bytes?.let { json.decodeFromString(serializer(), String(it, Charsets.UTF_8)) }

        // 390 days, the longest a consent is kept, in seconds.
        private const val MAX_REDISPLAY = 390L * 24 * 60 * 60

        /** Fills what the server left out with the values the SDK works with. */
        fun setDefaultValues(configuration: Configuration) {
            // isNullOrEmpty treats an empty string like a missing one, so both become "en". The
            // next line turns an empty locale list into ["en"] the same way.
            if (configuration.defaultLocale.isNullOrEmpty()) configuration.defaultLocale = "en"
            if (configuration.supportedLocales.isNullOrEmpty()) configuration.supportedLocales = listOf("en")
            // A missing section counts as all four periods unset.
            val redisplay = configuration.redisplayAfter ?: RedisplayAfter()
            // Each unset period becomes 390 days, 390 × 24 × 60 × 60 = 33,696,000 seconds. A value
            // the server sent is kept, including 0. The section is replaced by a new object rather
            // than edited.
            configuration.redisplayAfter = RedisplayAfter(
                redisplay.vendorChange ?: MAX_REDISPLAY, redisplay.configChange ?: MAX_REDISPLAY,
                redisplay.accept ?: MAX_REDISPLAY, redisplay.reject ?: MAX_REDISPLAY
            )
        }
    }
}

/**
 * vendors and publisherRestrictions decode as sets, so duplicates in the JSON collapse into one
 * element.
 */
@Serializable
data class ConsentDataConfig(
    var publisher: PublisherConfiguration? = null,
    var vendors: Set<Int>? = null,
    var publisherCC: String? = null,
    var purposeOneTreatment: Boolean? = null,
    var publisherRestrictions: Set<PublisherRestrictionEntry>? = null,
    var handleLegIntOnAcceptAndDenyAll: Boolean? = null,
    var lockedPurposesPerVendor: List<LockedPurposes>? = null,
)

/**
 * Purpose ids tied to one vendor id; either may be absent.
 */
@Serializable
data class LockedPurposes(val vendorId: Int? = null, val purposes: List<Int>? = null)

@Serializable
data class PublisherConfiguration(
    var enabled: Boolean? = null,
    var name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    var features: List<Int>? = null,
    var specialPurposes: List<Int>? = null,
    var lockedPurposes: List<Int>? = null,
)

@Serializable
data class PreferenceLink(
    var enabled: Boolean? = null,
    var timeoutOption: String? = null,
    var timeoutValue: Long? = null,
    var identifyingField: String? = null,
    var apiKey: String? = null,
)

@Serializable
data class GeoTargeting(
    var allCountries: Boolean? = null,
    var countries: List<String>? = null,
    var includeSelection: Boolean? = null,
)

/**
 * setDefaultValues replaces every null here, so after it runs all four periods are set.
 */
@Serializable
data class RedisplayAfter(
    var vendorChange: Long? = null,
    var configChange: Long? = null,
    var accept: Long? = null,
    var reject: Long? = null,
)

@Serializable
data class DisclosureConfig(var stacks: List<Int>? = null, var hideCustomPurposes: Boolean? = null)

/**
 * ParentHomeScreen picks darkMode or normalMode by the current theme and takes the tab font from
 * globalUiConfig.
 */
@Serializable
data class UiConfiguration(
    var darkMode: UiConfig? = null,
    var normalMode: UiConfig? = null,
    var globalUiConfig: GlobalUiConfig? = null,
)

/**
 * Colors stay strings and are handed on, possibly null, to the view extension functions
 * ParentHomeScreen calls.
 */
@Serializable
data class UiConfig(
    var accentFontColor: String? = null,
    var paragraphFontColor: String? = null,
    var tabTitleFontColor: String? = null,
    var backgroundColor: String? = null,
    var headerColor: String? = null,
)

@Serializable
data class GlobalUiConfig(var androidCustomFont: AndroidCustomFont? = null)

/**
 * ParentHomeScreen sets the bold font name on its two tab titles.
 */
@Serializable
data class AndroidCustomFont(var androidRegularFontName: String? = null, var androidBoldFontName: String? = null)

/** UI texts, one field per supported language (read by name, see TranslationsProvider). */
@Serializable
data class Localization(
    var en: LangLocalization? = null,
    var nl: LangLocalization? = null,
    var de: LangLocalization? = null,
    var fr: LangLocalization? = null,
)

@Serializable
data class Topics(
    var en: List<LangTopic>? = null,
    var nl: List<LangTopic>? = null,
    var de: List<LangTopic>? = null,
    var fr: List<LangTopic>? = null,
)

@Serializable
data class LangTopic(var id: Int? = null, var name: String? = null, var description: String? = null)

/**
 * ParentHomeScreen labels its accept-all and deny-all buttons from giveConsentToAll and
 * revokeConsentToAll; an unset field is passed on as null.
 */
@Serializable
data class LangLocalization(
    var accessibilityBack: String? = null,
    var accessibilityBooleanConsent: String? = null,
    var accessibilityBooleanLI: String? = null,
    var accessibilityFeatureInfo: String? = null,
    var accessibilityPurposeInfo: String? = null,
    var accessibilityStackInfo: String? = null,
    var accessibilityTopic: String? = null,
    var alwaysOn: String? = null,
    var cancel: String? = null,
    var consent: String? = null,
    var copyToClipboard: String? = null,
    var giveConsentToAll: String? = null,
    var iabExplanation: String? = null,
    var legitimateInterest: String? = null,
    var legitimateInterestNote: String? = null,
    var moreInfo: String? = null,
    var myAuditId: String? = null,
    var off: String? = null,
    var on: String? = null,
    var reset: String? = null,
    var resetAuditIdDialogBody: String? = null,
    var resetAuditIdDialogTitle: String? = null,
    var resetMyAuditId: String? = null,
    var revokeConsentToAll: String? = null,
    var thirdPartyVendors: String? = null,
    var tip: String? = null,
    var vendorsTabDescription: String? = null,
)
