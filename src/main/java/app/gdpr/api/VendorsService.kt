/*
 * Declares calls for the vendor list and for disclosures at a caller-given URL.
 */
package app.gdpr.api

import com.selmemex.mobilesdk.model.DisclosureResponse
import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface VendorsService {
    @GET("vendor-list.json")
    suspend fun fetchVendorList(): Response<VendorList>

    /**
     * An absolute url here bypasses the base URL.
     */
    @GET
    suspend fun fetchDisclosures(@Url url: String): Response<DisclosureResponse>
}
