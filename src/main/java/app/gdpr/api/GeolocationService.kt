package app.gdpr.api

import com.selmemex.mobilesdk.model.Geolocation
import retrofit2.Response
import retrofit2.http.GET

interface GeolocationService {
    /**
     * "./" is the base URL itself: the host root, or the host's folder on the stand-in server.
     */
    @GET("./")
    suspend fun fetchGeolocation(): Response<Geolocation>
}
