package vendors

import app.consent.VendorListProvider
import app.gdpr.api.ConsentApi
import app.log.logWarning
import com.selmemex.mobilesdk.model.Disclosure

/** Fetches a vendor's device storage disclosures from the URL the vendor list gives. */
class DisclosureApi(private val api: ConsentApi = ConsentApi("https://vendors.privacymanager.io/")) {
    suspend fun fetch(url: String): List<Disclosure>? = try {
        api.vendorsService.fetchDisclosures(url).body()?.disclosures
    } catch (e: Exception) {
        logWarning("Fetching disclosures failed: $e")
        null
    }
}

/** The disclosures of the vendors in the current vendor list; fetched once per vendor. */
class DisclosureRepository(
    private val api: DisclosureApi,
    private val vendorListProvider: VendorListProvider?,
) {
    private val cache = mutableMapOf<Int, List<Disclosure>>()

    suspend fun getDisclosures(vendorId: Int): List<Disclosure>? {
        cache[vendorId]?.let { return it }
        val url = vendorListProvider?.findVendorById(vendorId)?.deviceStorageDisclosureUrl ?: return null
        return api.fetch(url)?.also { cache[vendorId] = it }
    }
}
