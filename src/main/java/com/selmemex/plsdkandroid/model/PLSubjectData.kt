package com.selmemex.plsdkandroid.model

/** A user's data as the preference link holds it. */
class PLSubjectData(
    val data: Map<String, Any?>?,
    val dataMap: MutableMap<String, Any?>?,
    val metaData: MetaData?,
) {
    class MetaData(val timestamp: Long?)
}
