/*
 * Holds app-wide unit choices in static fields and turns forecast values into display text. The
 * setters parse stored preference strings into the three enums. TemperatureUnit and DistanceUnit
 * convert doubles with a factor and offset, while formatWindForce picks a wind value by unit and
 * rounds it to a whole number.
 */
package app.weather;

import androidx.annotation.StringRes;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;

import java.util.Locale;

public class Units {
    /**
     * Null until setWindUnit runs, and getWindUnit returns that null; a null unit passed to
     * formatWindForce throws NullPointerException from the switch.
     */
    private static WindUnit windUnit;

    public static TemperatureUnit temperatureUnit = TemperatureUnit.CELSIUS;

    public static DistanceUnit distanceUnit = DistanceUnit.METERS;


    /**
     * Returns null when the chosen unit's value is missing. For km/h, m/s and mph, a missing value
     * is derived from knots when those are given: 10 kn gives 18.5 km/h, shown as "19".
     */
    public static String formatWindForce(Forecast forecast, WindUnit windUnit) {
        Float windForce;
        switch (windUnit) {
            case BEAUFORT:
                windForce = forecast.windForce;
                break;
            case KNOTS:
                windForce = forecast.windForceKnots;
                break;
            case KM_H:
                windForce = forecast.windForceKmh != null ? forecast.windForceKmh : forecast.windForceKnots != null ? 1.85f * forecast.windForceKnots : null;
                break;
            case M_S:
                // Only km/h, m/s and mph have a knots fallback; Beaufort and knots give null when
                // their own value is missing. At m/s, 10 kn gives 5.1444, shown as "5"; at mph it
                // gives 11.50779, shown as "12".
                windForce = forecast.windForceMs != null ? forecast.windForceMs : forecast.windForceKnots != null ? 0.51444f * forecast.windForceKnots : null;
                break;
            case M_H:
                windForce = forecast.windForceMph != null ? forecast.windForceMph : forecast.windForceKnots != null ? 1.150779f * forecast.windForceKnots : null;
                break;
            default:
                windForce = null;
                break;
        }
        return windForce != null ? formatRounded(windForce) : null;
    }

    /** The name the hourly and day-part views call formatWindForce by. */
    public static String formatWind(Forecast forecast, WindUnit windUnit) {
        return formatWindForce(forecast, windUnit);
    }

    /** The name the day rows call formatWindForce by. */
    public static String getWindForceLabel(Forecast forecast, WindUnit windUnit) {
        return formatWindForce(forecast, windUnit);
    }

    public static WindUnit getWindUnit() {
        return windUnit;
    }

    private static String formatRounded(Float value) {
        // %.0f rounds half up and writes digits for the device's default locale.
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    public static void setDistanceUnit(String distanceUnit) {
        Units.distanceUnit = DistanceUnit.parse(distanceUnit);
    }

    public static void setTemperatureUnit(String temperatureUnit) {
        Units.temperatureUnit = TemperatureUnit.parse(temperatureUnit);
    }

    public static void setWindUnit(String windUnit) {
        Units.windUnit = WindUnit.fromKey(windUnit);
    }

    public enum TemperatureUnit {
        CELSIUS(1.0, 0.0),
        FAHRENHEIT(1.8, 32.0),
        KELVIN(1.0, 273.15);

        private final double factor;
        private final double offset;

        TemperatureUnit(double factor, double offset) {
            this.factor = factor;
            this.offset = offset;
        }

        public static TemperatureUnit parse(String temperatureUnit) {
            // Matching is exact and case-sensitive; any other string throws
            // IllegalArgumentException, and null throws NullPointerException from the switch.
            switch (temperatureUnit) {
                case "fahrenheit":
                    return TemperatureUnit.FAHRENHEIT;
                case "kelvin":
                    return TemperatureUnit.KELVIN;
                case "celsius":
                    return TemperatureUnit.CELSIUS;
            }
            throw new IllegalArgumentException();
        }

        public double convert(double source) {
            // Input is Celsius: 20 gives 20 * 1.8 + 32 = 68 in FAHRENHEIT and 293.15 in KELVIN.
            return source * factor + offset;
        }
    }

    public enum DistanceUnit {
        METERS(R.string.distance_km, 1.0),
        MILES(R.string.distance_miles, 0.621371192237334);

        private int labelRes;
        private double factor;


        DistanceUnit(@StringRes int labelRes, double factor) {
            this.labelRes = labelRes;
            this.factor = factor;
        }

        public static DistanceUnit parse(String distanceUnit) {
            switch (distanceUnit) {
                case "metric":
                    return DistanceUnit.METERS;
                case "imperial":
                    return DistanceUnit.MILES;
            }
            throw new IllegalArgumentException();
        }

        public double convert(double source) {
            // MILES turns 10 into about 6.21, while METERS leaves the value unchanged, so inputs
            // are in the unit that METERS is labelled with.
            return source * factor;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    public enum WindUnit {
        BEAUFORT("beaufort"),
        KNOTS("knots"),
        KM_H("km_h"),
        M_S("m_s"),
        M_H("m_h");

        String key;

        WindUnit(String key) {
            this.key = key;
        }

        public static WindUnit fromKey(String windUnit) {
            for (WindUnit unit : values()) {
                // Case is ignored, and an unknown or null key falls back to BEAUFORT instead of
                // throwing, unlike the other two parsers.
                if (unit.key.equalsIgnoreCase(windUnit)) {
                    return unit;
                }
            }
            return BEAUFORT;
        }
    }
}
