/*
 * Serializable pair of status and user strings decoded from a test-notification reply.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class TestNotificationResponse(
        val status: String,
        val user: String)
