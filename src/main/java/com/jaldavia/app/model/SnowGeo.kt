/*
 * Describes where a snow report applies, with JSON keys mapped by @SerializedName; coordinates are
 * stored as Float, and only GeoId and the coordinates lack null defaults.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SnowGeo(
    @SerializedName("GeoId") val geoId: String,
    @SerializedName("LocationName") val name: String? = null,
    @SerializedName("Region") val region: String? = null,
    @SerializedName("Resort") val resort: String? = null,
    @SerializedName("CountryCode") val countryCode: String? = null,
    @SerializedName("Latitude") val latitude: Float,
    @SerializedName("Longitude") val longitude: Float
)
