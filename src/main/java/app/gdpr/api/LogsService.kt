/*
 * Declares two JSON POST calls that send daily-active-user and audit log records to separate
 * record endpoints, each answered with a LogResponse.
 */
package app.gdpr.api

import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.LogResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LogsService {
    /**
     * Both requests declare JSON for the body sent and the reply accepted.
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("tcf-mobile-daily-active-users-prod/records")
    suspend fun sendDauLog(
        @Body dauLogInformation: DauLog
    ): Response<LogResponse>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("tcf-mobile-audit-logs-stream-prod/records")
    suspend fun sendAuditLog(
        @Body auditLogInformation: AuditLog
    ): Response<LogResponse>
}
