/*
 * Serializable holder for an optional id; a missing key decodes as null.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class Timeline(
    val id: String? = null,
)
