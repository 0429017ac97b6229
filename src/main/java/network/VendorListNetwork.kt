package network

import app.gdpr.api.ConsentApi
import app.log.logWarning
import com.selmemex.mobilesdk.model.VendorList

/**
 * Fetches the global vendor list from the vendors host; null when the fetch fails.
 */
class VendorListNetwork(private val api: ConsentApi) {
    suspend fun fetchVendorList(): VendorList? = try {
        val response = api.vendorsService.fetchVendorList()
        if (response.isSuccessful) response.body()?.apply { parseVendorList() } else null
    } catch (e: Exception) {
        logWarning("Fetching global vendor list failed: $e")
        null
    }
}
