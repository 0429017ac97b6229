package app.gdpr.api

import com.selmemex.plsdkandroid.model.PLSubjectData
import kotlinx.serialization.json.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/** The preference link (cross-device consent): a user's record, read and written with the API key header. */
@JvmSuppressWildcards
interface PreferenceLinkService {
    @GET("subject-data")
    suspend fun getSubjectData(
        @HeaderMap apiKey: Map<String, String>,
        @Query("identifyingValue") identifyingValue: Any,
    ): Response<PLSubjectData>

    @POST("subject-data")
    suspend fun saveSubjectData(
        @HeaderMap apiKey: Map<String, String>,
        @Body body: Map<String, JsonElement>,
    ): Response<PLSubjectData>
}
