package app.consent

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

/**
 * Result of a preference-link (cross-device) sync.
 */
interface PreferenceSyncCallback {
    fun onSyncResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: ConsentError?)
}
