package app.consent

import app.consent.callbacks.ConsentCallback
import app.consent.callbacks.PreferenceSyncCallback
import app.log.logDebug
import app.log.logError
import app.util.DateUtils
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import consent.ConsentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import network.PreferenceLinkSyncer
import network.SyncResponseListener

internal object LRPrivacyManagerHelper {

    internal fun giveConsent(
        consentData: ConsentData,
        version: Int?,
        origin: EventOrigin,
        callback: ConsentCallback,
    ) {
        // The storage writes run on Default and the callback runs on Main. Any exception from the
        // three writes reports false, and writes that already finished are not undone here.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.Default) {
                    // A null storage or manager is skipped without error, and the callback still
                    // reports success.
                    consentStorage?.persist(consentData)
                    consentManager?.saveConsent(consentData, version, origin)
                    secondaryConsentManager?.saveConsent(consentData, version, origin)
                }
                callback.onComplete(true, null)
            } catch (e: Exception) {
                callback.onComplete(
                    false,
                    ConsentError("Not able to give consent, error occurred ${e.localizedMessage}."),
                )
            }
        }
    }

    internal fun doSync(
        scope: CoroutineScope,
        userId: String,
        syncCallback: PreferenceSyncCallback,
        overwriteLocal: Boolean,
        continuation: Continuation<PreferenceSyncCallback>? = null,
    ) {
        scope.launch {
            try {
                // apiKey and identifyingValue are forced with !!, so a missing value throws here
                // and is reported through the catch below as FAILURE.
                withContext(Dispatchers.IO) {
                    val dataRequest = PMSyncDataRequest(
                        apiKey!!,
                        userId,
                        config?.plConfiguration?.identifyingValue!!,
                        config?.plConfiguration?.additionalData,
                    )
                    PreferenceLinkSyncer.syncData(
                        dataRequest,
                        object : SyncResponseListener {
                            override fun onSyncFinished(
                                subjectData: PLSubjectData?,
                                syncResult: PLSynchronizationStatus,
                                error: PLError?,
                            ) {
                                // The audit timestamp is set for every sync outcome, including
                                // FAILURE.
                                setAuditTimestamp(DateUtils.getCurrentDate().time)
                                when (syncResult) {
                                    PLSynchronizationStatus.UPDATE_ON_SERVER -> {
                                        syncCallback.onSyncResult(
                                            subjectData,
                                            PLSynchronizationStatus.UPDATE_ON_SERVER,
                                            null
                                        )
                                    }
                                    PLSynchronizationStatus.UPDATE_LOCALLY -> {
                                        // update additional data map locally
                                        subjectData?.let {
                                            // The local additional data is replaced by a copy of
                                            // the returned map only when both subjectData and its
                                            // dataMap are non-null. Otherwise the existing map is
                                            // kept.
                                            it.dataMap?.let { dataMap ->
                                                config?.plConfiguration?.additionalData =
                                                    HashMap(dataMap)
                                            }
                                        }

                                        syncCallback.onSyncResult(
                                            subjectData,
                                            PLSynchronizationStatus.UPDATE_LOCALLY,
                                            null,
                                        )
                                    }
                                    PLSynchronizationStatus.NOTHING_CHANGED -> {
                                        syncCallback.onSyncResult(
                                            subjectData,
                                            PLSynchronizationStatus.NOTHING_CHANGED,
                                            null,
                                        )
                                    }
                                    PLSynchronizationStatus.FAILURE -> {
                                        // inform developer about the error
                                        logError(
                                            "Error occurred while syncing consent: ${error?.message}",
                                        )

                                        // On failure no subject data is passed on. If the error
                                        // has no message, a fixed text is used.
                                        syncCallback.onSyncResult(
                                            null,
                                            PLSynchronizationStatus.FAILURE,
                                            ConsentError(
                                                error?.message
                                                    ?: "Unknown error occurred during syncing " +
                                                    "user data!"
                                            ),
                                        )
                                    }
                                }
                                // This runs after the callback for every result, including
                                // FAILURE, but only when the caller asked to overwrite and consent
                                // already exists.
                                if (overwriteLocal && isConsentPresent()) {
                                    consentManager?.recreateStorage()
                                }
                                // Listeners get the synced event even when the sync failed.
                                dispatchEvent(ConsentEvent.SYNCED_WITH_PREFERENCE_LINK)
                                logDebug("Syncing data for user finished...")
                                // The continuation is resumed here or in the catch block, so a
                                // suspended caller gets the same callback back on both paths.
                                continuation?.resume(
                                    syncCallback,
                                )
                            }
                        },
                    )
                }
            } catch (ex: Exception) {
                logError(ex.message ?:
                        "Unknown error occurred during syncing user data!")

                syncCallback.onSyncResult(
                    null,
                    PLSynchronizationStatus.FAILURE,
                    ConsentError(
                        ex.message ?: "Unknown error occurred during syncing user data!"
                    ),
                )

                continuation?.resume(
                    syncCallback,
                )
            }
        }
    }

    internal fun dispatchEvent(event: ConsentEvent) {
        // The consent listener is called on Main, while the TCF listeners are notified on IO. The
        // two are not ordered against each other.
        CoroutineScope(Dispatchers.Main).launch {
            consentListener?.onEvent(event)
        }
        // notify the registered TCF event status listeners
        CoroutineScope(Dispatchers.IO).launch {
            EventStatusListenerCommandHandler.notify(true, localStorage, prefsManager)
        }
        CoroutineScope(Dispatchers.IO).launch {
            EventStatusListenerCommandHandler.notify(true, localStorage, prefsManager)
        }
        CoroutineScope(Dispatchers.IO).launch {
            EventStatusListenerCommandHandler.notify(true, localStorage, prefsManager)
        }
    }

    /**
     * Errors reach the listener on Main. Nothing happens when no listener is set.
     */
    internal fun dispatchError(error: ConsentError) {
        CoroutineScope(Dispatchers.Main).launch {
            consentListener?.onError(error)
        }
    }

    /**
     * This callback only logs and ignores both the success flag and the error.
     */
    internal class UiPresentedListener : ConsentCallback {
        override fun onComplete(success: Boolean, error: ConsentError?) {
            logDebug("UI presented")
        }
    }
}
