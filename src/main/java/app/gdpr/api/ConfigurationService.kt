/*
 * Declares a Retrofit call that downloads the SDK configuration JSON from the base URL.
 */
package app.gdpr.api

import com.selmemex.mobilesdk.model.configuration.Configuration
import retrofit2.Response
import retrofit2.http.GET

interface ConfigurationService {
    @GET("gdpr-mobile-selmemex.json")
    suspend fun fetchConfiguration(): Response<Configuration>
}
