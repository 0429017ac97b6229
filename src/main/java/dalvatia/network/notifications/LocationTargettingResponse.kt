/*
 * Serializable payload of a coordinate pair and a location string, with every field required.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class LocationTargettingResponse(
    val lat: Double,
    val lon: Double,
    val location: String
)
