package dalvatia.network.notifications

import com.jaldavia.app.api.Hosts
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The notification API on the alerts host: keeps the location that a device's dynamic alerts
 * follow. The device id is the push token.
 */
interface NotificationsApi {
    @PUT("api/user/{deviceId}/location")
    fun updateDynamicLocation(
        @Path("deviceId") deviceId: String,
        @Body body: UpdateDynamicLocationRequestBody
    ): Call<UpdateDynamicLocationResponse>

    companion object {
        fun create(): NotificationsApi = Retrofit.Builder()
            .baseUrl(Hosts.rewrite("https://alerts.forecast-data.example/"))
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(NotificationsApi::class.java)
    }
}
