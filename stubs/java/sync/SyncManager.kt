/*
 * Stand-in for the preference-link (cross-device consent sync) client of the consent SDK. The
 * service it talks to is the CMP maker's and cannot be had, so every sync reports FAILURE; the SDK
 * handles that as it handles an unreachable service.
 */
package sync

import app.consent.ConfigurationProvider
import app.consent.ConsentError
import app.consent.PreferenceSyncCallback
import app.consent.VendorListProvider
import app.consent2.ConsentState
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

internal class SyncManager(
    private val vendorListProvider: VendorListProvider?,
    private val state: ConsentState?,
    private val configurationProvider: ConfigurationProvider?,
) {
    fun synchronize(identifyingField: String, callback: PreferenceSyncCallback, isConsentGranted: Boolean) {
        callback.onSyncResult(null, PLSynchronizationStatus.FAILURE, ConsentError("Preference link service not available."))
    }
}
