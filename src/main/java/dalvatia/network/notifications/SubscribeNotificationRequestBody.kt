package dalvatia.network.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body:
 * device_id: string (required)
 * alert_type: string (required)
 * lat: double (nullable, required)
 * lon: double (nullable, required)
 * geoid: int (nullable, not-required)
 * id: int (nullable, not-required)
 * windowstart: string (required)
 * windowend: string (required)
 * dynamic: bool (required)
 * location: string (required)
 * locationTargetting: string (nullable, required)
 */
@Serializable
data class SubscribeNotificationRequestBody(
    @SerialName("device_id")
    private val deviceId: String,
    @SerialName("alert_type")
    val alertType: String,
    private val lat: Double?,
    private val lon: Double?,
    @SerialName("geoid")
    private val geoId: Int? = null,
    @SerialName("id")
    private val localGeoId: Int? = null,
    @SerialName("windowstart")
    private val windowStart: String,
    @SerialName("windowend")
    private val windowEnd: String,
    private val dynamic: Boolean,
    private val location: String,
    @SerialName("locationTargetting")
    private val locationTargetting: String?
)
