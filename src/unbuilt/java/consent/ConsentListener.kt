package consent

import app.consent.ConsentError

/**
 * Errors arrive through a separate callback, not as a ConsentEvent.
 */
interface ConsentListener {
    fun onEvent(event: ConsentEvent)
    fun onError(error: ConsentError)
}
