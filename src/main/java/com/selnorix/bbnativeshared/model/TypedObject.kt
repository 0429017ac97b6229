/*
 * Serializable holder for an optional type string, null when absent from input.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class TypedObject(
    val type: String? = null,
)
