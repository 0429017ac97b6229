package com.selmemex.mobilesdk.model

import consent.core.ConsentFlags
import kotlinx.serialization.Serializable

/** What the user allowed: ids of special features, purposes and vendors, with the publisher flags. */
class ConsentData(
    val specialFeaturesAllowed: MutableSet<Int>,
    val purposesAllowed: MutableSet<Int>,
    val purposesLegIntAllowed: MutableSet<Int>,
    val vendorsAllowed: MutableSet<Int>,
    val vendorLegIntAllowed: MutableSet<Int>,
    val publisherTransparencyConsent: ConsentFlags?,
)

/** Where a consent action came from (sent with the audit log). */
enum class EventOrigin { ACCEPT_ALL, DENY_ALL, SAVE_AND_EXIT, API }

/** The answer of the geolocation host. */
@Serializable
data class Geolocation(val country: String? = null, val region: String? = null)
