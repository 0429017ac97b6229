package com.selmemex.plsdkandroid.model

import kotlinx.serialization.json.JsonElement

/** What a sync sends: the user (identifying field and value), the local data and its time. */
class PLSynchronizationSubjectData(
    val apiKey: String,
    val identifyingField: String?,
    val identifyingValue: Any?,
    val timestamp: Long?,
    val data: MutableMap<String, JsonElement>,
)

class PLGetSubjectDataRequest(
    val apiKey: String,
    val identifyingField: String,
    val identifyingValue: Any,
    val timestamp: Long,
)

class PLSaveSubjectDataRequest(
    val data: MutableMap<String, JsonElement>,
    val apiKey: String,
    val identifyingField: String,
    val timestamp: Long?,
)

/** The SDK side of a sync request (the identifying field is left out of what the app gets back). */
class PMSyncDataRequest(
    val apiKey: String,
    val identifyingField: String,
    val identifyingValue: Any,
    val additionalData: MutableMap<String, Any?>?,
)
