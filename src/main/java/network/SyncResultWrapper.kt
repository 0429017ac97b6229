/*
 * Wraps the caller's listener and post-processes each sync result before passing it on. Any error
 * becomes FAILURE with null data. On UPDATE_LOCALLY it copies consent strings and a config version
 * from the server data into LRPreferenceLinkHelper.prefsHolder, then stores the server timestamp
 * as the last sync time. For every result without an error, it removes the request's identifying
 * field from dataMap before forwarding. If prefsHolder is unset when UPDATE_LOCALLY arrives, the
 * result becomes a NO_DATA failure and nothing is stored.
 */
package network

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import app.log.logDebug
import app.log.logError
import app.log.logInfo
import util.Constants.ConsentKey
import listener.SyncResponseListener

/**
 * request supplies the identifying field that is removed from results.
 */
internal class SyncResultWrapper(
    private val delegate: SyncResponseListener,
    private val request: PMSyncDataRequest
) : SyncResponseListener {

    override fun onResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: PLError?) {
        when {

            // An error takes priority over any status or data that came with it.
            error != null -> {
                delegate.onResult(null, PLSynchronizationStatus.FAILURE, error)
                logError("PLSubject data syncing failed with error: ${error.message}")
            }
            else -> {
                // Only UPDATE_LOCALLY writes to storage; other statuses go straight to the
                // forwarding step.
                if (status == PLSynchronizationStatus.UPDATE_LOCALLY) {
                    val lastSyncTime = data?.metaData?.timestamp
                    val prefsHolder = LRPreferenceLinkHelper.prefsHolder
                    // Missing data, a missing server timestamp or no storage handle all end as
                    // NO_DATA before anything is written.
                    if (data == null || lastSyncTime == null || prefsHolder == null) {
                        val pLError = PLError.NO_DATA
                        delegate.onResult(null, PLSynchronizationStatus.FAILURE, pLError)
                        logError("PLSubject data syncing failed with error: ${pLError.message}"
                        )
                        return
                    }
                    when {
                        // Each value is read under one ConsentKey entry and written under a
                        // different one; a key that is absent leaves the stored value untouched.
                        data.data?.containsKey(ConsentKey.IAB_TC_STRING_KEY.key()) == true -> {
                            val iabTcString =
                                data.data.get(ConsentKey.IAB_TC_STRING_KEY.key()).toString()
                            prefsHolder.putString(
                                prefs = prefsHolder.prefs,
                                ConsentKey.IAB_TC_STRING.key(),
                                iabTcString
                            )
                        }
                    }

                    when {
                        data.data?.containsKey(ConsentKey.LR_TC_STRING_KEY.key()) == true -> {
                            val lrTcString =
                                data.data.get(ConsentKey.LR_TC_STRING_KEY.key()).toString()
                            prefsHolder.putString(
                                prefs = prefsHolder.prefs,
                                ConsentKey.LR_TC_STRING.key(),
                                lrTcString
                            )
                        }
                    }

                    when {
                        data.data?.containsKey(ConsentKey.IABTCF_ADDTLCONSENT_KEY.key()) == true -> {
                            val additionalConsent =
                                data.data.get(ConsentKey.IABTCF_ADDTLCONSENT_KEY.key()).toString()
                            prefsHolder.putString(
                                prefs = prefsHolder.prefs,
                                ConsentKey.IABTCF_ADDTLCONSENT.key(),
                                additionalConsent
                            )
                        }
                    }

                    when {
                        // Only an integer string is stored. For example, "3" is stored as 3, while
                        // "3.0" is skipped like an absent key.
                        data.data?.get(ConsentKey.LIVE_RAMP_TCF_CONFIG_VERSION_KEY.key())?.toIntOrNull() != null -> {
                            // Parsing again cannot fail, because the condition above already
                            // required toIntOrNull to succeed.
                            val tcfConfigVersion =
                                data.data.get(ConsentKey.LIVE_RAMP_TCF_CONFIG_VERSION_KEY.key())
                                    .toString().toInt()
                            prefsHolder.prefs
                                .edit()
                                .putInt(
                                    ConsentKey.LIVE_RAMP_TCF_CONFIG_VERSION.key(),
                                    tcfConfigVersion
                                )
                                .apply()
                        }
                    }


                    // Written after the consent values, using the server's timestamp rather than
                    // the device clock.
                    prefsHolder.prefs
                        .edit().putLong(ConsentKey.LAST_SYNC_TIME.key(), lastSyncTime)
                        .apply()
                }
                // Runs for every status that reached this branch, so the caller never receives the
                // identifying field in dataMap.
                data?.dataMap?.remove(request.identifyingField)

                // error is always null at this point, since non-null errors were handled above.
                delegate.onResult(data, status, error)
                logInfo("PrivacyManager data is synced successfully...")

            }
        }
    }
}
