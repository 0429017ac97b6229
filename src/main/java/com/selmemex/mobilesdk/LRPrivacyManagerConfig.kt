package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig

/**
 * What the app hands to LRPrivacyManagerHelper.configure: its app id (checked by the configuration
 * host) and the configuration to use until one is fetched.
 */
class LRPrivacyManagerConfig(val appId: String, val fallbackConfiguration: Configuration?) {
    var plConfiguration: LRPreferenceLinkConfig? = null
}
