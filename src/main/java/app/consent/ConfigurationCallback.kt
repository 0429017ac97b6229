/*
 * Two single-method callbacks for asynchronous lookups; each receives a result and a ConsentError,
 * both nullable.
 */
package app.consent

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration

/** Answers LRPrivacyManagerHelper.getConfiguration. */
interface ConfigurationCallback {
    fun onResult(configuration: Configuration?, error: ConsentError?)
}

/** Answers LRPrivacyManagerHelper.getGvl. */
interface VendorListCallback {
    fun onResult(vendorList: VendorList?, error: ConsentError?)
}
