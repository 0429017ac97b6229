/*
 * Describes a paywall promotion read from JSON and turns its ISO-8601 date strings into Instant
 * values as soon as an object is built.
 */
package dalvatia.network.billing.paywall

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Data class to hold the details of a [Promotion]
 * @property id is the unique identifier for this promotion
 * @property offering the offering identifier for this [Promotion]
 * @property startDate the start date in ISO8601 format
 * @property triggerAction the action that triggers this [Promotion]
 * @property endDate optional end date for the promotion in ISO8601 format
 * @property maxShowCount set the max amount of times you want this [Promotion] to show up. If you want to show it only once set this value to 1
 * @property startDateInstant [Instant] based on [startDate]
 * @property endDateInstant [Instant] based on [endDate]
 */
@Serializable
data class Promotion(
    val id: String,
    val offering: String? = null,
    val startDate: String,
    val triggerAction: String,
    val endDate: String? = null,
    val maxShowCount: Int = 1,
) {
    /**
     * Parsed in the initializer, so a startDate without a valid time and offset makes construction
     * throw.
     */
    @Serializable(InstantIso8601Serializer::class)
    val startDateInstant: Instant = Instant.parse(startDate)

    /**
     * Stays null when endDate is absent, leaving the promotion open-ended.
     */
    @Serializable(InstantIso8601Serializer::class)
    val endDateInstant: Instant? = endDate?.let { Instant.parse(it) }

    companion object {

        /**
         * Lenient parser settings: unknown JSON keys are skipped, loosely quoted values are
         * accepted, and defaults such as maxShowCount of 1 are still written when encoding.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }

    }
}
