/* Parses the time of a lightning strike as /v1/flash/live sends it (UTC, ISO 8601 with millis). */
package com.jaldavia.app.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

val FLASH_TIME_PARSER: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
