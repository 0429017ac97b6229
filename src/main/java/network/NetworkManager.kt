/*
 * Calls the subject-data endpoints of ConsentApi and turns each response into an ApiResult holding
 * either the body or a PLError. Both calls send the API key in a single-entry map and log the
 * outcome. They map failed HTTP codes through mapErrorCode and turn any thrown exception into
 * UNKNOWN_ERROR.
 */
package network

import app.gdpr.api.ConsentApi
import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonElement
import result.ApiResult
import retrofit2.Response
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import app.log.HttpStatus

class NetworkManager(val retrofitClient: ConsentApi) {

    fun mapErrorCode(errorCode: Int): PLError {
        // Only the four listed HttpStatus codes get their own error, and any other code becomes
        // GENERAL_ERROR.
        return when (errorCode) {
            HttpStatus.FORBIDDEN.code -> PLError.FORBIDDEN_ERROR
            HttpStatus.NOT_FOUND.code -> PLError.NOT_FOUND_ERROR
            HttpStatus.NO_INTERNET.code -> PLError.NO_INTERNET_ERROR
            HttpStatus.BAD_REQUEST.code -> PLError.BAD_REQUEST_ERROR
            else -> PLError.GENERAL_ERROR
        }
    }

    suspend fun getSubjectData(
        subjectDataRequest: PLGetSubjectDataRequest
    ): ApiResult {
        try {
            val response = retrofitClient.apiService.getSubjectData(
                apiKey = mutableMapOf("ApiKey" to subjectDataRequest.apiKey),
                identifyingValue = subjectDataRequest.identifyingValue
            )
            if (response.isSuccessful) {
                logDebug("Got subjectData response for GET: " + response)
                // The body is passed on as is and may itself be null, since Retrofit's body() is
                // nullable.
                return ApiResult(response.body(), null)
            } else {
                logDebug("Got subjectData response for GET: " + readErrorBody(response))
                return ApiResult(null, mapErrorCode(response.code()))
            }
        } catch (e: Exception) {
            return ApiResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    suspend fun saveSubjectData(
        saveSubjectDataRequest: PLSaveSubjectDataRequest
    ): ApiResult {
        try {
            val response = retrofitClient.apiService.saveSubjectData(
                apiKey = mutableMapOf("ApiKey" to saveSubjectDataRequest.apiKey),
                body = saveSubjectDataRequest.toJsonMap()
            )
            if (response.isSuccessful) {
                logDebug("Got subjectData response for POST: " + response)
                return ApiResult(response.body(), null)
            } else {
                // Calling toJsonMap again here rewrites the same two keys with the same values
                // into the same map.
                logDebug("Got subjectData error for POST request: " + saveSubjectDataRequest.toJsonMap()
                )
                logError("Got subjectData error for POST: " + readErrorBody(response))
                return ApiResult(null, mapErrorCode(response.code()))
            }
        } catch (e: Exception) {
            return ApiResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    // Strips the message wrapper from the text of the error body's source
    fun readErrorBody(response: Response<PLSubjectData>): String {
        var str = ""
        try {
            // With no error body, the safe call yields null, and toString on null gives the text
            // "null". Otherwise, a fixed prefix and suffix are stripped from the source's string
            // form.
            val errorBody = response.errorBody()?.source().toString()
            str = errorBody.replace("[text={\"message\":\"", "").replace("\"}]", "")
        } catch (ignore: Exception) {
        }
        return str
    }

    // Map SaveSubjectDataRequest to Map<String, JsonElement>
    fun PLSaveSubjectDataRequest.toJsonMap(): Map<String, JsonElement> {
        // data is changed in place and the same map is returned, so the request itself carries the
        // added keys afterwards.
        val map = this.data
        map["identifying_field"] = JsonPrimitive(this.identifyingField)
        // The timestamp is sent as its toString text.
        map["timestamp"] = JsonPrimitive(this.timestamp.toString())
        return map
    }
}
