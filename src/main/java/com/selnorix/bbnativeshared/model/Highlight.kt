/*
 * Serializable highlight with id, title and Float timeOffset, each null when absent from input.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class Highlight(
    val id: String? = null,
    val title: String? = null,
    val timeOffset: Float? = null
)
