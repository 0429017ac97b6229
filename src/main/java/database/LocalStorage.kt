package database

import android.content.Context
import app.log.logWarning
import com.selmemex.mobilesdk.model.VendorList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The SDK's vendor-list cache: the last filtered and translated vendor list, as a JSON file in the
 * app's files. Without it the bundled vendor-list.json asset is the offline list.
 */
class LocalStorage(context: Context) {
    private val file = File(context.applicationContext.filesDir, "selmemex-vendor-list.json")
    private val json = Json { ignoreUnknownKeys = true }

    fun shouldUseFallbackFile(): Boolean = !file.exists()

    suspend fun loadVendorList(): VendorList? = withContext(Dispatchers.IO) {
        try {
            if (file.exists()) json.decodeFromString(VendorList.serializer(), file.readText()) else null
        } catch (e: Exception) {
            logWarning("Stored vendor list unreadable: $e")
            null
        }
    }

    suspend fun storeVendorList(vendorList: VendorList) = withContext(Dispatchers.IO) {
        file.writeText(json.encodeToString(VendorList.serializer(), vendorList))
    }
}
