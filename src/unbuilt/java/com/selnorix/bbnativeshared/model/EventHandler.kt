/*
 * Serializable pairing of an optional name with Procedure steps; missing keys decode as null.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable

@Serializable
data class EventHandler(
    val name: String? = null,
    val procedures: List<Procedure>? = null
)
