package network

import api.ConsentApi
import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import json.JsonValues
import kotlinx.serialization.json.JsonElement
import result.ApiResult
import retrofit2.Response
import util.ApiLogger
import util.ErrorCode

class NetworkManager(val retrofitClient: ConsentApi) {

    fun mapErrorCode(errorCode: Int): PLError {
        return when (errorCode) {
            ErrorCode.Status.FORBIDDEN.code() -> PLError.FORBIDDEN_ERROR
            ErrorCode.Status.NOT_FOUND.code() -> PLError.NOT_FOUND_ERROR
            ErrorCode.Status.NO_INTERNET.code() -> PLError.NO_INTERNET_ERROR
            ErrorCode.Status.BAD_REQUEST.code() -> PLError.BAD_REQUEST_ERROR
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
                ApiLogger.log(this, "Got subjectData response for GET: " + response)
                return ApiResult(response.body(), null)
            } else {
                ApiLogger.log(this, "Got subjectData response for GET: " + readErrorBody(response))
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
                ApiLogger.log(this, "Got subjectData response for POST: " + response)
                return ApiResult(response.body(), null)
            } else {
                ApiLogger.log(
                    this,
                    "Got subjectData error for POST request: " + saveSubjectDataRequest.toJsonMap()
                )
                ApiLogger.error(this, "Got subjectData error for POST: " + readErrorBody(response))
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
            val errorBody = response.errorBody()?.source().toString()
            str = errorBody.replace("[text={\"message\":\"", "").replace("\"}]", "")
        } catch (ignore: Exception) {
        }
        return str
    }

    // Map SaveSubjectDataRequest to Map<String, JsonElement>
    fun PLSaveSubjectDataRequest.toJsonMap(): Map<String, JsonElement> {
        val map = (this.data as MutableMap<String, JsonElement>)
        map["identifying_field"] = JsonValues.DEFAULT.toJsonElement(this.identifyingField)
        map["timestamp"] = JsonValues.DEFAULT.toJsonElement(this.timeStamp.toString())
        return map
    }
}
