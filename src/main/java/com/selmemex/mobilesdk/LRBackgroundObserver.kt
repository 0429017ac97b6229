package com.selmemex.mobilesdk

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.consent.LRPrivacyManagerHelper

/**
 * Process lifecycle observer: when the app comes back to the foreground, a ready SDK refreshes its
 * configuration and vendor list.
 */
class LRBackgroundObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        if (LRPrivacyManagerHelper.isSdkReady()) LRPrivacyManagerHelper.updateDataSilently()
    }
}
