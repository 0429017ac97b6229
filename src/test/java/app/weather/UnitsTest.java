/*
 * Checks wind formatting and the temperature, distance and wind unit settings in Units, and the
 * direction-to-degrees mapping in WeatherViews.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldavia.app.model.Forecast;

import org.junit.Test;

public class UnitsTest {

    @Test
    public void windIsFormattedInTheChosenUnitOrDerivedFromKnots() {
        Forecast forecast = new Forecast();
        forecast.windForce = 4f;
        forecast.windForceKnots = 10f;
        forecast.windForceMs = 5.1f;
        assertEquals("4", Units.formatWindForce(forecast, Units.WindUnit.BEAUFORT));
        // 5.1 m/s is shown rounded to 5.
        assertEquals("5", Units.formatWind(forecast, Units.WindUnit.M_S));
        // Kilometres per hour come from knots: 10 × 1.852 = 18.52, shown as 19.
        assertEquals("19", Units.getWindForceLabel(forecast, Units.WindUnit.KM_H));
        forecast.windForceKnots = null;
        // With knots gone, miles per hour and knots both give null, although the m/s and Beaufort
        // values are still set.
        assertNull(Units.formatWindForce(forecast, Units.WindUnit.M_H));
        assertNull(Units.formatWindForce(forecast, Units.WindUnit.KNOTS));
    }

    @Test
    public void unitsAreReadFromThePreferenceKeys() {
        Units.setTemperatureUnit("fahrenheit");
        // 20 °C × 9/5 + 32 = 68 °F; for kelvin, 0 °C + 273.15 = 273.15.
        assertEquals(68.0, Units.temperatureUnit.convert(20), 1e-9);
        Units.setTemperatureUnit("kelvin");
        assertEquals(273.15, Units.temperatureUnit.convert(0), 1e-9);
        Units.setDistanceUnit("imperial");
        // 10 km come out as about 6.21 miles.
        assertEquals(6.21, Units.distanceUnit.convert(10), 0.01);
        // metric maps to BEAUFORT, while an enum name such as KM_H is taken as it stands.
        Units.setWindUnit("metric");
        assertEquals(Units.WindUnit.BEAUFORT, Units.getWindUnit());
        Units.setWindUnit("KM_H");
        assertEquals(Units.WindUnit.KM_H, Units.getWindUnit());
        // Resets the shared units so later tests start from celsius and metric.
        Units.setTemperatureUnit("celsius");
        Units.setDistanceUnit("metric");
    }

    @Test
    public void windArrowTurnsByItsDirectionInDegrees() {
        assertEquals(0, WeatherViews.getDirectionDegrees("N"));
        assertEquals(90, WeatherViews.getDirectionDegrees("O"));
        assertEquals(270, WeatherViews.getDirectionDegrees("W"));
        assertEquals(0, WeatherViews.getDirectionDegrees("STIL"));
    }
}
