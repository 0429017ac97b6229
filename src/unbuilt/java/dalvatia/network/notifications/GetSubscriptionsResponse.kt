/*
 * Serializable payload holding one subscriber and a list of notification subscriptions; both
 * properties can be reassigned.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class GetSubscriptionsResponse(
    var subscriber: Subscriber,
    var subscriptions: List<NotificationSubscription>
)
