package app.persistence

/**
 * The consent store the SDK parts write to and read from: the TC strings and the IABTCF_* keys,
 * and the SDK's own state for when to show the consent wall.
 */
interface ConfigurationListener {
    var tcString: String?
    var tcStringV2: String
    var acString: String?
    var isConsentSaved: Boolean
    var configurationVersion: Int
    var purposeOneTreatment: Int
    var purposesConsent: String
    var specialFeaturesOptIn: String
    var vendorsConsent: String
    var vendorLegIntsConsent: String
    var purposesLITransparency: String
    var consentPurposes: String
    var consentLegInts: String
    var publisherLegInts: String
    var publisherConsents: String

    fun getGdprStatus(): Int?
    fun getSuppressionTimestamp(): Long
    fun getNextDisplayTime(): Long
    fun setNextDisplayTime(time: Long)
    fun isVendorChanged(): Boolean
    fun isConfigChanged(): Boolean
    fun isAccepted(): Boolean
    fun isRejected(): Boolean
    fun setConsentId(consentId: String)
    fun setConfigurationChanged(changed: Boolean)
    fun onVendorsChanged(changed: Boolean)
    fun resetTimestamp(time: Long)
    fun setLastUpdated(time: Long)
    fun clearAll()
    fun setTcfData(cmpId: Int?, vendorListVersion: Int?, policyVersion: Int?, publisherCC: String, serviceSpecific: Int)
    fun setPublisherRestriction(restriction: String, purposeId: Int)
}
