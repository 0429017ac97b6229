/*
 * Holds a subscribe call's serializable status and its subscription list.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeNotificationResponse(
    val status: String,
    private val subscriptions: List<NotificationSubscription>
)
