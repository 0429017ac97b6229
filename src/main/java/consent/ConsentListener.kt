/*
 * Callbacks for consent events and errors; status changes have an empty default, so implementers
 * may skip them.
 */
package consent

import app.consent.ConsentError
import app.consent.EventStatus

interface ConsentListener {
    fun onEvent(event: ConsentEvent)
    fun onError(error: ConsentError)
    fun onEventStatusChanged(status: EventStatus) {}
}
