/*
 * Holds a pulse list of FlashItem records plus count, status, type and publish date.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

@Keep
class FlashItemResponse {
    var count: Int = 0
    var status: String? = null
    var publishDate: Long? = null
    var type: String? = null
    var pulse: List<FlashItem> = emptyList()
}
