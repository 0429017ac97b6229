package app.consent

import app.log.logDebug
import app.log.logError
import app.preflink.InitResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * This class implements the [InitResultCallback] to capture and react to the
 * initialization result of the Preference Link SDK.
 *
 * success: Whether the SDK initialized correctly.
 *
 * error: If there was an error encountered during initialization, this parameter
 * describes that error.
 */
class PlSdkInitCallback(private val apiKey: String, private val continuation: Continuation<Boolean>) : InitResultCallback {
    override fun onInitResult(success: Boolean, error: Error?) {
        if (success) {
            logDebug("PL SDK initialized")
            startSdk(apiKey)
        } else {
            logError("PL SDK initialization failed with an error:" + error?.localizedMessage)
        }
        // Resumed on success and failure alike, so the suspended caller is never left waiting;
        // when success is true, startSdk has already run by then.
        continuation.resume(success)
    }
}
