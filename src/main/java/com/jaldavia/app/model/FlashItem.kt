/*
 * Holds one lightning flash record whose fields are set after construction, and lazily derives a
 * geohash key, a timestamp and a map position from them.
 */
package com.jaldavia.app.model

import com.google.android.gms.maps.model.LatLng
import ch.hsr.geohash.GeoHash
import java.util.Date

class FlashItem {
    var peakCurrent: Int = 0
    var type: String? = null
    var time: String? = null
    var overrideTime: Long = 0
    var ICHeight: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var sensorCount: Int = 0

    /**
     * Five-character geohash, computed once on first read; later changes to latitude or longitude
     * do not update it.
     */
    val key: String by lazy {
        GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, 5)
    }

    // Falls back to overrideTime when no time string was delivered
    val timeStamp: Date by lazy {
        if (time != null) {
            FLASH_TIME_PARSER.parse(time!!)
        } else {
            Date(overrideTime)
        }
    }

    val latLng: LatLng by lazy { LatLng(latitude, longitude) }
}
