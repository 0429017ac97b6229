/*
 * Wraps a millisecond time value that can be set only through the two companion factories, one
 * reading the current time from DateUtils and one taking a given value.
 */
package app.log

import app.util.DateUtils

class Timestamp {
    var timeMillis: Long = 0
        private set
    companion object {
        fun fromCurrentTime(): Timestamp {
            return Timestamp().apply {
                timeMillis = DateUtils.now().time
            }
        }

        @JvmStatic
        fun fromMillis(timeInMillis: Long): Timestamp {
            return Timestamp().apply {
                timeMillis = timeInMillis
            }
        }
    }
}
