package app.util

import java.util.Date

/**
 * The one clock of the consent SDK.
 */
object DateUtils {
    fun now(): Date = Date()

    fun getCurrentDate(): Date = now()
}
