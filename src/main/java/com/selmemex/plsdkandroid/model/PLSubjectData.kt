package com.selmemex.plsdkandroid.model

import kotlinx.serialization.Serializable

/**
 * A user's record as the preference link holds it: data (the consent values and the user's own
 * fields, the identifying field among them), dataMap (the same fields for the app to keep) and
 * the time of the last change.
 */
@Serializable
class PLSubjectData(
    val data: Map<String, String>? = null,
    val dataMap: MutableMap<String, String>? = null,
    val metaData: MetaData? = null,
) {
    @Serializable
    class MetaData(val timestamp: Long? = null)
}
