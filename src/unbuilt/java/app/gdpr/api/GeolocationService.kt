package app.gdpr.api

import com.selmemex.mobilesdk.model.Geolocation
import retrofit2.Response
import retrofit2.http.GET

interface GeolocationService {
    /**
     * The leading slash makes Retrofit request the host root and drop any path in the base URL.
     */
    @GET("/")
    suspend fun fetchGeolocation(): Response<Geolocation>
}
