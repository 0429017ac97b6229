/*
 * Extension functions let any object log at FINE, INFO, WARNING or SEVERE through a logger named
 * by its class's simple name, with null messages logged as empty strings.
 */
package app.log

import java.util.logging.Level
import java.util.logging.Logger

private fun Any.loggerFor(): Logger {
    return Logger.getLogger(javaClass.simpleName)
}

fun Any.logDebug(message: String?) {
    loggerFor().log(Level.FINE, message ?: "")
}

fun Any.logInfo(message: String?) {
    loggerFor().log(Level.INFO, message ?: "")
}

fun Any.logWarning(message: String?) {
    loggerFor().log(Level.WARNING, message ?: "")
}

fun Any.logError(message: String?) {
    loggerFor().log(Level.SEVERE, message ?: "")
}
