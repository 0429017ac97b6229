/*
 * Saves one Configuration as JSON in an app-private file and reads it back, with both methods
 * using the same file name. A read suspends the caller while a coroutine on Dispatchers.IO decodes
 * the file, and it returns null when the file is missing or any step fails. A write is not
 * awaited, so a read issued right after storeConfiguration may not yet see the new data.
 */
package app.persistence

import android.content.Context
import app.log.logError
import app.log.logInfo
import com.selmemex.mobilesdk.model.configuration.Configuration
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ConfigurationStorage(private val context: Context) {
    /**
     * Every failure is logged and swallowed, so callers never see an exception, only a null
     * result.
     */
    suspend fun getConfiguration(): Configuration? = GlobalScope.async(Dispatchers.IO) {
        val filename = "gdpr-mobile-selmemex.json"
        var configuration: Configuration? = null
        var inputStream: FileInputStream? = null
        try {
            inputStream = context.openFileInput(filename)
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)

            val stringBuilder = StringBuilder()
            // Only the first line is collected, which is enough for what storeConfiguration
            // writes: Json.encodeToString without pretty printing puts no line breaks in its
            // output.
            bufferedReader.readLine().forEach {
                stringBuilder.append(it)
            }

            inputStream.close()
            inputStreamReader.close()
            bufferedReader.close()

            // ignoreUnknownKeys lets a stored file with fields the Configuration class lacks still
            // decode, and a decoding error lands in the last catch.
            configuration = Json { ignoreUnknownKeys = true }.decodeFromString<Configuration>(stringBuilder.toString())
        } catch (faq: FileNotFoundException) {
            logInfo("Configuration file not found because SDK is started for the first time.")
        } catch (ioe: IOException) {
            logError("Error reading stored configuration.")
        } catch (e: Exception) {
            logError("Configuration reading failed.")
        } finally {
            // This close covers the paths where an exception skipped the close calls above.
            inputStream?.close()
        }

        return@async configuration
    }.await()

    fun storeConfiguration(configuration: Configuration?) {
        // A null argument leaves any stored file untouched.
        configuration ?: return
        // This returns before the file is written, and a failed write is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            var stream: FileOutputStream? = null
            try {
                val jsonString = Json.encodeToString(configuration)
                val bytes = jsonString.toByteArray()
                // MODE_PRIVATE replaces the file's contents rather than appending to them.
                stream = context.openFileOutput("gdpr-mobile-selmemex.json", Context.MODE_PRIVATE)
                stream.write(bytes)
                logInfo("Configuration stored successfully.")
            } catch (e: Exception) {
                logError("Configuration saving failed.")
            } finally {
                stream?.close()
            }
        }
    }
}
