/*
 * Serializable description of one notification type, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package dalvatia.network.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationTypesResponseItem(
    @SerialName("alert_type")
    val alertType: String,
    @SerialName("is_generic")
    val isGeneric: String,
    val title: String,
    val description: String,
    @SerialName("is_premium")
    val isPremium: Boolean
)
