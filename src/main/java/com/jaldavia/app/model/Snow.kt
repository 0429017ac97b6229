/*
 * Gson maps the JSON keys Geo and SnowWidget to a location and a snow report.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Snow(
    @SerializedName("Geo") val geo: SnowGeo,
    @SerializedName("SnowWidget") val snowInfo: SnowInfo
)
