package app.persistence

import android.content.Context
import app.log.logWarning
import com.selmemex.mobilesdk.model.VendorList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Vendor lists bundled with the app as assets: the offline vendor-list.json and the purpose
 * translations purposes-{language}.json. A missing or unreadable file gives null.
 */
class VendorListSource(context: Context) {
    private val assets = context.applicationContext.assets
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun loadVendorList(fileName: String): VendorList? = withContext(Dispatchers.IO) {
        try {
            assets.open(fileName).use { json.decodeFromString(VendorList.serializer(), it.reader().readText()) }
        } catch (e: Exception) {
            logWarning("Bundled vendor list $fileName not available: $e")
            null
        }
    }
}
