/*
 * Renders a count of seconds as localized text by greedily splitting it into units from years down
 * to a chosen smallest unit, keeping the first two non-zero ones. formatDuration drives the loop:
 * toUnitCount divides the remaining seconds by each unit's fixed length, the loop subtracts that
 * whole amount, and formatUnitName turns each count into text. Years are fixed at 365 days and
 * months at 30, so 400 days yields one year and one month, with the 5 leftover days dropped.
 */
package app.log

import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.os.Build
import java.util.Locale

class DurationFormatter(private val locale: Locale) {

    /**
     * Integer division truncates, so 3599 seconds gives 0 hours; these divisors must match the
     * multipliers in formatDuration.
     */
    private fun toUnitCount(unit: DurationUnit, number: Number): Long {
        return when (unit) {
            DurationUnit.YEAR -> number.toLong() / 60 / 60 / 24 / 365
            DurationUnit.MONTH -> number.toLong() / 60 / 60 / 24 / 30
            DurationUnit.WEEK -> number.toLong() / 60 / 60 / 24 / 7
            DurationUnit.DAY -> number.toLong() / 60 / 60 / 24
            DurationUnit.HOUR -> number.toLong() / 60 / 60
            DurationUnit.MINUTE -> number.toLong() / 60
            DurationUnit.SECOND -> number.toLong()
        }
    }

    private fun formatUnitName(number: Number, unit: DurationUnit): String {
        // From API 28 on, ICU MeasureFormat with WIDE width spells out and inflects the unit for
        // the locale; older devices fall through to fixed suffixes.
        if (Build.VERSION.SDK_INT >= 28) {
            val measureFormat = MeasureFormat.getInstance(
                locale,
                MeasureFormat.FormatWidth.WIDE
            )

            return when (unit) {
                DurationUnit.YEAR -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.YEAR))

                DurationUnit.MONTH -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.MONTH))

                DurationUnit.WEEK -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.WEEK))

                DurationUnit.DAY -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.DAY))

                DurationUnit.HOUR -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.HOUR))

                DurationUnit.MINUTE -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.MINUTE))

                DurationUnit.SECOND -> measureFormat
                    .formatMeasures(Measure(number, MeasureUnit.SECOND))
            }
        }

        // The fallback ignores the locale and puts the plural English word after the raw number.
        val unitAlias = when (unit) {
            DurationUnit.YEAR -> " years"
            DurationUnit.MONTH -> " months"
            DurationUnit.WEEK -> " weeks"
            DurationUnit.DAY -> " days"
            DurationUnit.HOUR -> " hours"
            DurationUnit.MINUTE -> " minutes"
            DurationUnit.SECOND -> " seconds"
        }

        return "$number$unitAlias"
    }

    fun formatDuration(
        seconds: Long,
        smallestUnit: DurationUnit = DurationUnit.SECOND
    ): String {
        var remainingSeconds = seconds
        val parts = mutableListOf<String>()

        // The loop relies on the enum listing units from largest to smallest; reordering it
        // changes the breakdown.
        val units = DurationUnit.values()

        for (unit in units) {
            val count = toUnitCount(unit, remainingSeconds)
            // Example 90061: 1 day leaves 3661, 1 hour leaves 61, 1 minute leaves 1, so four parts
            // are built and only day and hour are returned.
            remainingSeconds = when (unit) {
                DurationUnit.YEAR -> remainingSeconds - count * 60 * 60 * 24 * 365
                DurationUnit.MONTH -> remainingSeconds - count * 60 * 60 * 24 * 30
                DurationUnit.WEEK -> remainingSeconds - count * 60 * 60 * 24 * 7
                DurationUnit.DAY -> remainingSeconds - count * 60 * 60 * 24
                DurationUnit.HOUR -> remainingSeconds - count * 60 * 60
                DurationUnit.MINUTE -> remainingSeconds - count * 60
                DurationUnit.SECOND -> remainingSeconds - count
            }

            if (count > 0) {
                parts.add(formatUnitName(count, unit))
            }

            // Units below smallestUnit are never examined; if nothing was non-zero by then, a zero
            // of that unit is shown, e.g. 30 seconds with MINUTE gives 0 minutes.
            if (unit == smallestUnit) {
                if (parts.isEmpty()) {
                    parts.add(formatUnitName(0, unit))
                }

                break
            }
        }

        // Only the two largest non-zero units are shown
        return if (parts.size >= 2) {
            "${parts[0]}, ${parts[1]}"
        } else {
            parts.joinToString(", ")
        }
    }

    enum class DurationUnit {
        YEAR,
        MONTH,
        WEEK,
        DAY,
        HOUR,
        MINUTE,
        SECOND,
    }
}
