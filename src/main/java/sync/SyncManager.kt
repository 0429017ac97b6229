/*
 * Builds the record for a sync from the stored consent state, then hands it with a local timestamp
 * to LRPreferenceLinkHelper.syncData and passes the answer on to the caller's callback. Before
 * each sync it points the helper's shared syncService and prefsHolder at the preference-link host
 * and the default preferences. Without an app context or an identifying value it returns at once,
 * and the callback is never called.
 */
package sync

import android.preference.PreferenceManager
import app.consent.ConfigurationProvider
import app.consent.ConsentError
import app.consent.LRPrivacyManagerHelper
import app.consent.PreferenceSyncCallback
import app.consent.VendorListProvider
import app.consent2.ConsentState
import app.gdpr.api.ConsentApi
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import listener.SyncResponseListener
import network.LRPreferenceLinkHelper
import network.NetworkManager
import network.SyncResultWrapper
import storage.PrefsHolder
import util.Constants.ConsentKey

/**
 * Cross-device consent sync: sends this device's consent (TC strings, additional consent,
 * configuration version) with the user's identifying field to the preference link, which keeps
 * the newer side (LRPreferenceLinkHelper).
 */
internal class SyncManager(
    private val vendorListProvider: VendorListProvider?,
    private val state: ConsentState?,
    private val configurationProvider: ConfigurationProvider?,
) {
    fun synchronize(identifyingField: String, callback: PreferenceSyncCallback, isConsentGranted: Boolean) {
        val context = LRPrivacyManagerHelper.getAppContext() ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        LRPreferenceLinkHelper.syncService = NetworkManager(ConsentApi("https://preference-link.privacymanager.io/"))
        LRPreferenceLinkHelper.prefsHolder = PrefsHolder(prefs)
        val plConfiguration = LRPrivacyManagerHelper.getPlConfiguration()
        val identifyingValue = plConfiguration?.identifyingValue ?: return
        // A missing preference-link API key is sent as an empty string; it does not stop the sync.
        val apiKey = configurationProvider?.configuration?.preferenceLink?.apiKey.orEmpty()

        // Later puts win. An additional-data entry with the identifying field's name replaces that
        // field, and the consent keys below replace any additional-data entry of the same name.
        val data = mutableMapOf<String, JsonElement>(identifyingField to JsonPrimitive(identifyingValue.toString()))
        // Each value is sent as a string, and a null value becomes JSON null.
        plConfiguration.additionalData?.forEach { (key, value) -> data[key] = JsonPrimitive(value?.toString()) }
        state?.tcString?.let { data[ConsentKey.IAB_TC_STRING_KEY.key()] = JsonPrimitive(it) }
        // The helper TC string is sent only when it is non-empty. The IAB TC string and the
        // additional consent are sent whenever they are present, even when empty.
        state?.tcStringV2?.takeIf { it.isNotEmpty() }?.let { data[ConsentKey.LR_TC_STRING_KEY.key()] = JsonPrimitive(it) }
        state?.acString?.let { data[ConsentKey.IABTCF_ADDTLCONSENT_KEY.key()] = JsonPrimitive(it) }
        // This field is always sent, and with no state the version is "0".
        data[ConsentKey.LIVE_RAMP_TCF_CONFIG_VERSION_KEY.key()] = JsonPrimitive((state?.configurationVersion ?: 0).toString())
        // The local time is that of the last consent change, or of the last pull when it is later.
        val timestamp = maxOf(state?.getSuppressionTimestamp() ?: 0L, prefs.getLong(ConsentKey.LAST_SYNC_TIME.key(), 0L))

        val request = PMSyncDataRequest(apiKey, identifyingField, identifyingValue, plConfiguration.additionalData)
        LRPreferenceLinkHelper.syncData(
            PLSynchronizationSubjectData(apiKey, identifyingField, identifyingValue, timestamp, data),
            SyncResultWrapper(object : SyncResponseListener {
                override fun onResult(data: PLSubjectData?, status: PLSynchronizationStatus, error: PLError?) {
                    // Only the SDK error's message is carried over, and when there is no error the
                    // ConsentError stays null.
                    callback.onSyncResult(data, status, error?.let { ConsentError(it.message) })
                }
            }, request)
        )
    }
}
