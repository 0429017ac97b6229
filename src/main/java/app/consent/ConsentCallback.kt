package app.consent

/**
 * Result of an SDK call: success, or failure with its error.
 */
interface ConsentCallback {
    fun onComplete(success: Boolean, error: ConsentError?)
}
