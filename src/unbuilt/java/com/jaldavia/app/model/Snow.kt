package com.jaldavia.app.model

import androidx.annotation.Keep
import k3.c

@Keep
data class Snow(
    @c("Geo") val geo: SnowGeo,
    @c("SnowWidget") val snowInfo: SnowInfo
)
