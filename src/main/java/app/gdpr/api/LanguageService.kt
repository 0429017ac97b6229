/*
 * Fetches the purposes file for one language, e.g. "en" resolves to purposes-en.json, parsed as
 * VendorList.
 */
package app.gdpr.api

import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LanguageService {
    @GET("purposes-{language}.json")
    suspend fun fetchPurposes(
        @Path("language") language: String
    ): Response<VendorList>
}
