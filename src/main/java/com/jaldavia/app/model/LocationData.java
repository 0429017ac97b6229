/*
 * The complete weather of one place as /v2/meteo/complete/<geoId> answers it: the place, the
 * observation, hourly, day-part and day forecasts, warnings, the rain and lightning rows and the
 * sun and moon times. Gson fills the fields by their JSON keys.
 */
package com.jaldavia.app.model;

import java.util.List;

public class LocationData {
    public Geo geo;
    public Forecast obs;
    public List<Forecast> hourly;
    public List<Forecast> daypart;
    public List<Forecast> fullday;
    public MeteoWarning meteoWarning;
    public Warning splash;
    public Warning flash;
    public Astro astro;

    /** Sun and moon: times as HH:mm, day length as H:mm, the next four moon phases in order. */
    public static class Astro {
        public String sunrise;
        public String sunset;
        public String dayLength;
        public List<MoonPhase> moonPhases;
    }

    /** One moon phase: its name (new, first_quarter, full, last_quarter) and date (yyyy-MM-dd). */
    public static class MoonPhase {
        public String phase;
        public String date;
    }
}
