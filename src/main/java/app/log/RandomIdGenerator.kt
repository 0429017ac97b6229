/*
 * Returns a new random UUID string on every call.
 */
package app.log

import java.util.UUID

object RandomIdGenerator {
    fun randomId(): String {
        return UUID.randomUUID().toString()
    }
}
