/*
 * Works out whether a subject's local data or the server copy is newer, and reports the outcome to
 * a SyncResponseListener. syncData first checks the request, then fetches the server copy on a
 * background coroutine and compares the local timestamp with the server's metadata timestamp. An
 * older local copy yields UPDATE_LOCALLY with the server data, a newer one pushes local data
 * through updateOnServer, and equal times yield NOTHING_CHANGED. A BAD_REQUEST_ERROR from the
 * fetch also pushes local data. syncService and prefsHolder are shared fields assigned from
 * outside, and every branch ends in one listener call.
 */
package network

import storage.PrefsHolder
import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import listener.SyncResponseListener
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object LRPreferenceLinkHelper {

    /**
     * Used for both the fetch and the save; while it is null, the safe calls yield a null response
     * and the result is reported as FAILURE.
     */
    internal var syncService: NetworkManager? = null
    /**
     * Only held here; SyncResultWrapper reads it to store server values when the status is
     * UPDATE_LOCALLY.
     */
    internal var prefsHolder: PrefsHolder? = null

    /**
     * Suspends, so it runs inside syncData's coroutine; the listener gets UPDATE_ON_SERVER with
     * the data the server returns, or FAILURE with the response error, which is null when there
     * was no response.
     */
    suspend fun updateOnServer(
        syncData: PLSynchronizationSubjectData,
        result: SyncResponseListener
    ) {
        // identifyingField must be non-null here; syncData rejects a null field before any path
        // reaches this call.
        val saveSubjectDataRequest = PLSaveSubjectDataRequest(
            data = syncData.data,
            apiKey = syncData.apiKey,
            identifyingField = syncData.identifyingField!!,
            timestamp = syncData.timestamp
        )

        val response = syncService?.saveSubjectData(saveSubjectDataRequest)
        when {
            // Success is judged only by non-null returned data; an error field alongside data is
            // not looked at.
            response?.data != null -> {
                logInfo("PrivacyManager data is updated on server successfully...")
                result.onResult(response.data, PLSynchronizationStatus.UPDATE_ON_SERVER, null)
            }
            else -> {
                result.onResult(null, PLSynchronizationStatus.FAILURE, response?.error)
                logError("PrivacyManager data updating on server failed with error: ${response?.error?.message}"
                )
            }
        }
    }

    /**
     * Reads the Long as epoch milliseconds in the default time zone; a new formatter per call
     * means no instance is shared between threads.
     */
    fun formatTimestamp(time: Long): String {
        val formatter =
            SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
        return formatter.format(time)
    }

    /**
     * Returns at once after validation; the outcome arrives later on a background thread through
     * plSynchronizationResult.
     */
    fun syncData(
        requestData: PLSynchronizationSubjectData,
        plSynchronizationResult: SyncResponseListener
    ) {
        // A missing local timestamp fails before any network call, since there would be nothing to
        // compare.
        val timestamp = requestData.timestamp ?: run {
            val pLError = PLError.TIMESTAMP_NOT_FOUND

            plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, pLError)
            logError("PLSubject data syncing failed with error: ${pLError.message}")
            return
        }
        // The server lookup needs both the field name and its value, so either being null ends the
        // sync here.
        if (requestData.identifyingField == null || requestData.identifyingValue == null) {
            val pLError = PLError.IDENTIFYING_FIELD_NOT_FOUND
            plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, pLError)
            logError("PLSubject data syncing failed with error: ${pLError.message}")
            return
        }


        val body = PLGetSubjectDataRequest(
            requestData.apiKey,
            requestData.identifyingField ?: "",
            requestData.identifyingValue ?: "",
            timestamp
        )


        CoroutineScope(Dispatchers.IO).launch {
            // The fetch runs on the Default dispatcher and the coroutine resumes afterwards to
            // branch on the response.
            val response = withContext(Dispatchers.Default) {
                syncService?.getSubjectData(
                    body
                )
            }
            val data = response?.data
            val error = response?.error
            when {
                data != null -> {
                    // A server copy with no metadata timestamp cannot be compared, so it is
                    // reported as NO_DATA and return@launch ends the coroutine.
                    val syncStatus = when (val serverTime = data.metaData?.timestamp) {
                        null -> {
                            plSynchronizationResult.onResult(
                                null,
                                PLSynchronizationStatus.FAILURE,
                                PLError.NO_DATA
                            )
                            return@launch
                        }
                        else -> {
                            // Prints the raw millisecond values, then the same values formatted,
                            // for debugging.
                            println("PL times:: Time on server: ${serverTime} time from shared pref: ${timestamp}")

                            println(
                                "PL times:: Time on server: ${formatTimestamp(serverTime)} " +
                                        "time from shared pref: ${formatTimestamp(timestamp)}"
                            )
                            // Example: local 1000 and server 2000 give UPDATE_LOCALLY; local 3000
                            // gives UPDATE_ON_SERVER; both 2000 give NOTHING_CHANGED.
                            when {
                                timestamp < serverTime -> PLSynchronizationStatus.UPDATE_LOCALLY
                                timestamp > serverTime -> PLSynchronizationStatus.UPDATE_ON_SERVER
                                else -> PLSynchronizationStatus.NOTHING_CHANGED
                            }

                        }
                    }


                    when (syncStatus) {
                        PLSynchronizationStatus.NOTHING_CHANGED -> {
                            plSynchronizationResult.onResult(data, syncStatus, null)
                            logInfo("Sync status: NOTHING CHANGED")
                        }
                        PLSynchronizationStatus.UPDATE_ON_SERVER -> {
                            // The inner listener logs only on success and forwards the save result
                            // unchanged, so the caller sees the save's status rather than the
                            // comparison's.
                            updateOnServer(requestData, object : SyncResponseListener {
                                override fun onResult(
                                    data: PLSubjectData?,
                                    status: PLSynchronizationStatus,
                                    error: PLError?
                                ) {
                                    if (error == null) {
                                        logInfo("Sync status: UPDATE ON SERVER"
                                        )
                                    }
                                    plSynchronizationResult.onResult(
                                        data,
                                        status,
                                        error
                                    )
                                }
                            })
                        }
                        PLSynchronizationStatus.UPDATE_LOCALLY -> {
                            // Hands back the server data so the caller can store it locally.
                            plSynchronizationResult.onResult(data, syncStatus, null)
                            logInfo("Sync status: UPDATE LOCALLY")
                        }
                        else -> {
                            // Any status other than the three handled above is reported with null
                            // data and UNKNOWN_SYNC_STATUS_ERROR.
                            val unknownSyncStatusError = PLError.UNKNOWN_SYNC_STATUS_ERROR
                            plSynchronizationResult.onResult(
                                null,
                                syncStatus,
                                unknownSyncStatusError
                            )
                            logError("Sync error: ${unknownSyncStatusError.message}"
                            )
                        }
                    }
                }
                // When the fetch fails with BAD_REQUEST_ERROR, the local copy is pushed instead of
                // failing.
                error == PLError.BAD_REQUEST_ERROR -> {
                    updateOnServer(requestData, object : SyncResponseListener {
                        override fun onResult(
                            data: PLSubjectData?,
                            status: PLSynchronizationStatus,
                            error: PLError?
                        ) {
                            if (error == null) {
                                logInfo("Sync status: UPDATE ON SERVER"
                                )
                            }
                            plSynchronizationResult.onResult(data, status, error)
                        }
                    })
                }
                else -> {
                    // Any other error, including a null error from a missing response, is passed
                    // on as FAILURE.
                    plSynchronizationResult.onResult(null, PLSynchronizationStatus.FAILURE, error)
                }
            }
        }

    }
}
