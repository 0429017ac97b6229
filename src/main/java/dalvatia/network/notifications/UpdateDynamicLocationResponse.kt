/*
 * Serializable reply pairing a status string with a nested LocationTargettingResponse after a
 * location update.
 */
package dalvatia.network.notifications

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDynamicLocationResponse(
        val status: String,
        val locationTargetting: LocationTargettingResponse)
