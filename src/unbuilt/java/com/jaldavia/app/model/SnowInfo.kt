package com.jaldavia.app.model

import androidx.annotation.Keep
import k3.c

@Keep
data class SnowInfo(
    @c("SnowDepthTop") val snowDepthTop: Int,
    @c("SnowDepthBase") val snowDepthBase: Int,
    @c("SnowCondition") val snowCondition: String,
    @c("SnowInformation") val snowInformation: String,
    @c("SkiInfo") val skiInfo: String,
    @c("ResortOpen") val resortOpen: Boolean,
    @c("Temperature") val temperature: Float,
    @c("Icon") val icon: String,
    @c("IconExtended") val iconExtended: String?
) {
    /**
     * Returns iconExtended when present and falls back to icon only when iconExtended is null.
     */
    val code: String
        get() = iconExtended ?: icon
}
