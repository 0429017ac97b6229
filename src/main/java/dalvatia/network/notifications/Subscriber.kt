package dalvatia.network.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body:
 * device_id: string (required)
 */
@Serializable
data class Subscriber(
    @SerialName("device_id")
    private val deviceId: String
)
