/*
 * Serializable latitude and longitude pair sent as the body of a dynamic-location update.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDynamicLocationRequestBody(
        val lat: Double,
        val lon: Double)
