/*
 * Decides whether the vendor list from the server differs from the stored one and reports the
 * result to the listener. With no stored list the answer is false. When the configuration names
 * allowed vendor ids, only those vendors are compared, by their names in id order and by each
 * vendor's five id lists. Otherwise only the vendor ids are compared.
 */
package app.consent2

import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import app.persistence.ConfigurationListener

class VendorListComparer {
    fun compareVendors(storedVendors: VendorList?, serverList: VendorList, listener: ConfigurationListener?, configuration: Configuration?) {
        // The listener is still called when nothing was stored, and then it gets false.
        val hasChanged = storedVendors != null && run {
            val allowedIds: Set<Int> = configuration?.consentDataConfig?.vendors ?: setOf()
            val onlyAllowed = allowedIds.isNotEmpty()
            if (onlyAllowed) {
                val filteredStored = storedVendors.vendorsList?.filter { it.id in allowedIds }
                val filteredServer = serverList.vendorsList?.filter { it.id in allowedIds }
                vendorNamesDiffer(filteredStored, filteredServer) || hasVendorChanges(filteredStored, filteredServer)
            } else {
                val storedIds = storedVendors.vendorsList?.map { it.id } ?: listOf()
                val serverIds = serverList.vendorsList?.map { it.id } ?: listOf()
                // This counts as changed only when each side has an id the other lacks. Stored [1,
                // 2] against server [1, 2, 3] gives false, and against [1, 3] gives true.
                storedIds.hasMissingElements(serverIds)
            }
        }
        listener?.onVendorsChanged(hasChanged)
    }

    private fun hasVendorChanges(first: List<Vendor>?, second: List<Vendor>?) =
        first?.any { v1 ->
            val v2 = second?.firstOrNull { it.id == v1.id }
            // A stored vendor missing from the server list is a change. Otherwise both need all
            // five lists non-null, or !! throws.
            v2 == null ||
                v1.purposes!!.hasMissingElements(v2.purposes!!) ||
                v1.specialPurposes!!.hasMissingElements(v2.specialPurposes!!) ||
                v1.features!!.hasMissingElements(v2.features!!) ||
                v1.specialFeatures!!.hasMissingElements(v2.specialFeatures!!) ||
                v1.legIntPurposes!!.hasMissingElements(v2.legIntPurposes!!)
        } ?: false

    private fun vendorNamesDiffer(stored: List<Vendor>?, server: List<Vendor>?): Boolean =
        with(StringBuilder()) {
            stored?.sortedWith { left, right -> left.id.compareTo(right.id) }?.forEach { append(it.name) }
            val storedTitles = toString()
            // Clearing reuses the builder, so the server names are not appended after the stored
            // ones.
            clear()
            server?.sortedWith { left, right -> left.id.compareTo(right.id) }?.forEach { append(it.name) }
            val serverTitles = toString()
            storedTitles != serverTitles
        }
}
