/*
 * Serializable pair of optional timeline version and state strings, each defaulting to null.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class VersioningData(
    val timelineVersion: String? = null,
    val state: String? = null,
)
