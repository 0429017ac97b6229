/*
 * Declares one callback that receives a non-null synchronization status alongside subject data and
 * an error, both nullable.
 */
package listener

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

/** Result of a preference-link request. */
interface SyncResponseListener {
    fun onResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: PLError?)
}
