/*
 * Carries a resort's snow depths, conditions, open state, temperature and icon names as read from
 * JSON, and picks which icon identifier to expose.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SnowInfo(
    @SerializedName("SnowDepthTop") val snowDepthTop: Int,
    @SerializedName("SnowDepthBase") val snowDepthBase: Int,
    @SerializedName("SnowCondition") val snowCondition: String,
    @SerializedName("SnowInformation") val snowInformation: String,
    @SerializedName("SkiInfo") val skiInfo: String,
    @SerializedName("ResortOpen") val resortOpen: Boolean,
    @SerializedName("Temperature") val temperature: Float,
    @SerializedName("Icon") val icon: String,
    @SerializedName("IconExtended") val iconExtended: String?
) {
    /**
     * Uses iconExtended and falls back to icon only when iconExtended is null, so an empty
     * iconExtended is still returned.
     */
    val code: String
        get() = iconExtended ?: icon
}
