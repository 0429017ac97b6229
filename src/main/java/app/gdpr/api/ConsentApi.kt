/*
 * Builds one Retrofit instance with an OkHttp client and a lenient kotlinx JSON converter, then
 * creates a typed service for each API interface from it. All six services share the same base
 * URL, after Hosts.rewrite, and the same timeouts, so an endpoint on another host needs its own
 * ConsentApi.
 */
package app.gdpr.api

import com.jaldavia.app.api.Hosts
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class ConsentApi(baseUrl: String, timeout: Long? = null) {
    val vendorsService: VendorsService
    val logsService: LogsService
    val configurationService: ConfigurationService
    val geolocationService: GeolocationService
    val languageService: LanguageService
    val apiService: PreferenceLinkService

    init {
        // A null timeout falls back to 10 seconds, applied alike to connect, read and write.
        val client =
            okhttp3.OkHttpClient().newBuilder()
                .connectTimeout(timeout ?: 10, TimeUnit.SECONDS)
                .readTimeout(timeout ?: 10, TimeUnit.SECONDS)
                .writeTimeout(timeout ?: 10, TimeUnit.SECONDS)
                .build()

        val contentType = "application/json".toMediaType()
        val json = Json {
            // Lets responses carry fields the model classes lack without failing deserialization.
            ignoreUnknownKeys = true
        }
        val retrofit = Retrofit.Builder()
            .addConverterFactory(json.asConverterFactory(contentType))
            .baseUrl(Hosts.rewrite(baseUrl))
            .client(client)
            .build()

        vendorsService = retrofit.create(VendorsService::class.java)
        logsService = retrofit.create(LogsService::class.java)
        configurationService = retrofit.create(ConfigurationService::class.java)
        geolocationService = retrofit.create(GeolocationService::class.java)
        languageService = retrofit.create(LanguageService::class.java)
        apiService = retrofit.create(PreferenceLinkService::class.java)
    }
}
