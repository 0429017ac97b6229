package com.selmemex.mobilesdk.model.preflink

/** The user identity and extra data a preference-link sync sends. */
class LRPreferenceLinkConfig {
    var identifyingValue: Any? = null
    var additionalData: MutableMap<String, Any?>? = null
}
