/*
 * Serializable condition that pairs an optional expression string with an optional JSON object of
 * variables.
 */
package com.selnorix.bbnativeshared.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Condition (
	val variables: JsonObject? = null,
	val expression: String? = null
)
