/*
 * Forwards java.util.logging records to Android's Log. install() swaps every handler on the root
 * logger for one instance of this handler at level FINE, and setDebugLogging later moves the root
 * level between FINE and WARNING. publish filters through isLoggable, adds a level label, appends
 * any stack trace, and prints under the logger's name as tag.
 */
package app.log

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.Logger

internal class AndroidLogHandler : Handler() {

    companion object {

        fun install() {
            // Dropping the earlier handlers first means each record is written once, by this
            // handler alone.
            val rootLogger = LogManager.getLogManager().getLogger("")
            for (handler in rootLogger.handlers) {
                rootLogger.removeHandler(handler)
            }
            rootLogger.addHandler(AndroidLogHandler())
            // FINE lets debug records through. setDebugLogging(false) raises this to WARNING,
            // which drops FINE and INFO records.
            rootLogger.level = Level.FINE
        }

        fun setDebugLogging(enabled: Boolean) {
            val rootLogger = Logger.getLogger("")
            rootLogger.level = if (enabled) Level.FINE else Level.WARNING
        }
    }

    override fun publish(record: LogRecord?) {
        if (!isLoggable(record)) return

        val level = record?.level ?: Level.FINE
        val tag = record?.loggerName

        var message = formatMessage(record)
        // The full trace follows a colon, e.g. "[Error] failed: java.io.IOException ...".
        record?.thrown?.let {
            val trace = Log.getStackTraceString(it)
            message = "$message: $trace"
        }

        try {
            Log.println(toAndroidPriority(level), tag, message)
        } catch (runtimeException: RuntimeException) {
            Log.e(
                AndroidLogHandler::class.java.simpleName,
                "Error logging message",
                runtimeException
            )
        }
    }

    // Records without a logger name and records from OkHttp's own loggers are not forwarded.
    override fun isLoggable(record: LogRecord?): Boolean {
        val loggable = super.isLoggable(record)
        val name =
            record?.loggerName
        return loggable && name != null && !name.startsWith("okhttp3")
    }

    override fun flush() {
    }

    override fun close() {
    }

    private fun toAndroidPriority(level: Level): Int {
        // Only exact matches of the four standard levels get their own priority; CONFIG (700),
        // FINER, FINEST and custom levels all become DEBUG.
        return when (level.intValue()) {
            Level.SEVERE.intValue() -> Log.ERROR
            Level.WARNING.intValue() -> Log.WARN
            Level.INFO.intValue() -> Log.INFO
            Level.FINE.intValue() -> Log.DEBUG
            else -> Log.DEBUG
        }
    }

    private fun formatMessage(record: LogRecord?): String {
        val level = record?.level?.intValue()
        // Levels other than these four get no label, and a null result becomes an empty string.
        val message = when (level) {
            Level.SEVERE.intValue() -> "[Error] ${record?.message}"
            Level.WARNING.intValue() -> "[Warning] ${record?.message}"
            Level.INFO.intValue() -> "[Info] ${record?.message}"
            Level.FINE.intValue() -> "[Debug] ${record?.message}"
            else -> record?.message
        }
        return message ?: ""
    }
}
