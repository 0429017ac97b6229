package com.selmemex.mobilesdk.tcstring.core

import kotlinx.serialization.Serializable

/** A publisher restriction: purpose, restriction type (0 not allowed, 1 consent, 2 legitimate interest), vendors. */
@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int? = null,
    val restrictionType: Int? = null,
    val vendors: Set<Int>? = null,
)
