/*
 * Serializable chapter record with an optional id, title, time offset and step list, each
 * defaulting to null.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class Chapter(
    val id: String? = null,
    val title: String? = null,
    val timeOffset: Float? = null,
    val steps: List<Step>? = null
)
