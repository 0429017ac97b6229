/*
 * Runs a one-shot TrueTime initialization through the shared DateUtils instance, turning any
 * IOException into a logged warning.
 */
package app.consent

import app.log.logWarning
import app.time.DateUtils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * Sync device time with TrueTime, handling potential [IOException]s.
 */
internal class InitTrueTimeJob(
    private val scope: CoroutineScope
) {

    fun run() {
        try {
            DateUtils.getInstance().initTrueTime()
        } catch (e: IOException) {
            // Only IOException is caught; other exception types still propagate to the caller.
            scope.logWarning("NTP error occurred, device time will be used.")
        }
    }
}
