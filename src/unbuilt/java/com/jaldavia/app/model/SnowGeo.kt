package com.jaldavia.app.model

import androidx.annotation.Keep
import k3.c

@Keep
data class SnowGeo(
    @c("GeoId") val geoId: String,
    @c("LocationName") val name: String? = null,
    @c("Region") val region: String? = null,
    @c("Resort") val resort: String? = null,
    @c("CountryCode") val countryCode: String? = null,
    @c("Latitude") val latitude: Float,
    @c("Longitude") val longitude: Float
)
