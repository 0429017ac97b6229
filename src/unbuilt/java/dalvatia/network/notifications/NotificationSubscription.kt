/*
 * Serializable subscription record with two nullable integer ids, both decoded through
 * GeoIdSerializer and set to null when their key is missing.
 */
package dalvatia.network.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.GeoIdSerializer

@Serializable
data class NotificationSubscription(
    val alertType: String,
    val location: String,
    @SerialName("geoid")
    @Serializable(with = GeoIdSerializer::class)
    val geoId: Int? = null,
    @SerialName("id")
    @Serializable(with = GeoIdSerializer::class)
    val localGeoId: Int? = null,
    val lat: Double,
    val lon: Double
)
