package app.consent

import android.content.Intent
import app.log.logError
import app.log.logInfo
import app.log.logWarning
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import consent.ConsentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNUSED", "KDocMissingDocumentation")
internal object LRPrivacyManagerHelper {
    private object UpdateDataCallback : PreferenceSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            message: ConsentError?
        ) {
            // The sync result is not used here
        }
    }


    private object PresentUiConsentCallback : PreferenceSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            message: ConsentError?
        ) {
        }
    }

    private object SetIdentifierConsentCallback : PreferenceSyncCallback {
        override fun onSyncResult(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            message: ConsentError?
        ) {
        }
    }

    suspend fun loadSdkJob(
        scope: CoroutineScope
    ) {

        try {
            withContext(Dispatchers.IO) {
                loadSdkPrerequisites()
            }

            prepareSdk()
            // This withContext returns only once both jobs launched inside loadSdkPostSetup
            // finish, including the possible 15-second wait, so loadSdkJob suspends that long. A
            // failure in either job is caught below.
            withContext(Dispatchers.IO) {
                loadSdkPostSetup(this)
            }
        } catch (e: Exception) {
            logError(scope, "${e.localizedMessage}")
            hookCompletionCallback?.complete(
                false, ConsentError(
                    e.localizedMessage
                        ?: "Unknown error occurred!"
                )
            )
        }
    }

    private fun loadSdkPostSetup(scope: CoroutineScope) {
        scope.launch {
            reloadConsentJob()

        }

        // The delayed-sync job is handed to setPlCallback, so cancelling that job skips the send
        // at the end of loadSdkDelayedSync.
        setPlCallback(scope.launch {
            loadSdkDelayedSync(this)
        })
    }

    private suspend fun loadSdkDelayedSync(scope: CoroutineScope) {
        if (!isNewDay()) return
        // Without a stored id, give it some time to arrive before sending
        if (getPrefsManager()?.getStoredId().isNullOrEmpty()) {
            delay(15000L)
        }

        // Checked after the delay so a job cancelled during the wait sends nothing.
        if (scope.isActive) sendKinesisDau()
    }

    suspend fun CoroutineScope.presentUiJob(
        callback: ConsentCallback,
        syncOnPresent: Boolean = true
    ) {
        if (!isSdkReady()) {
            callback.complete(
                false,
                ConsentError("Not able to present UI, until SDK is ready.")
            )
            return
        }

        // The cross-device flag doubles as the "UI shown" marker. It is set below before the
        // activity starts, so a second call ends here.
        if (isCrossDeviceEnabled()) {
            logInfo(
                this,
                "UI already presented."
            )
            dispatchEvent(ConsentEvent.USERINTERFACE_ALREADY_PRESENTED)
            return
        }

        // A sync failure is only logged, and the UI is still presented with the data already
        // stored.
        try {
            withContext(Dispatchers.IO) {

                presentUiConsentSync(syncOnPresent)
            }
        } catch (exception: Exception) {
            logWarning(
                this,
                "Syncing consent data failed with an error: ${exception.localizedMessage}"
            )

        }
        if (isConsentPresent()) getConsentManager()?.recreateStorage()

        if (!isCrossDeviceEnabled()) {
            setCrossDeviceEnabled(true)

            val intent = Intent(getAppContext(), ParentHomeScreen::class.java)
            // The application context is not an activity, so Android requires a new task to start
            // one from it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            getAppContext()!!.startActivity(intent)
        }

        dispatchEvent(ConsentEvent.CMP_UI_SHOWN)
        callback.complete(true, null)

    }

    private suspend fun presentUiConsentSync(syncOnPresent: Boolean) {
        // No new sync is started while one is pending.
        if (syncOnPresent && !isSyncPending()) {
            syncPreferenceLinkAwait(
                PresentUiConsentCallback
            )
        }
    }

    suspend fun revokeAllJob(
        callback: ConsentCallback,
        gdprApplies: Int?,
        eventOrigin: EventOrigin
    ) {

        try {
            withContext(Dispatchers.Default) {

                revokeAllSyncBlock(gdprApplies, eventOrigin)
            }

            callback.complete(true, null)
        } catch (exception: Exception) {
            callback.complete(
                false,
                ConsentError(
                    "Not able to revoke consent, error occurred ${exception.localizedMessage}."
                )
            )
        }
    }

    private suspend fun revokeAllSyncBlock(gdprApplies: Int?, eventOrigin: EventOrigin) {
        // Order is audit repository, primary, then secondary. A throw stops the later steps and
        // the callback reports failure.
        getAuditRepository()?.revokeConsent()

        getConsentManager()?.revokeConsent(gdprApplies, eventOrigin)
        getConsentManagerSecondary()?.revokeConsent(gdprApplies, eventOrigin)
    }

    suspend fun setPlConfigIdentifyingJob(
        identifier: Any,
        key: String,
        syncPublisherConfig: Boolean
    ) {
        // Storage is cleared before the new identifier is saved, so it starts from an empty state.
        resetStorage()
        getPrefsManager()?.saveIdentifier(identifier.toString(), key)
        if (syncPublisherConfig && !isSyncPending()) {
            syncPreferenceLinkAwait(
                SetIdentifierConsentCallback
            )
        }
    }

    suspend fun updateDataConfigBlock() {

        getGvlRepository()?.apply {
            applyVendorSwitch(
                getPrefsManager(),
                getConfigRepository()?.getConfiguration()
            )
        }
    }
}
