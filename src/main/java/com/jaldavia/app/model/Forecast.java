/*
 * One forecast (or the observation): time, weather code, temperatures, precipitation, sun and wind
 * in every unit the server gives. Numbers the views format come as strings, as the server sends them.
 */
package com.jaldavia.app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Forecast {
    /** Local time of the forecast, yyyy-MM-dd'T'HH:mm:ss. */
    public String date;
    public String code;
    /** Finer code; used in place of code when present. */
    public String codeExtended;
    public String temperature;
    public String minTemp;
    public String maxTemp;
    public float precip;
    public String precipProbability;
    public int sunMinutes;
    public String sunPercentage;
    public String windDirection;
    public Float windForce;
    public Float windForceKnots;
    public Float windForceKmh;
    public Float windForceMs;
    public Float windForceMph;
    public String humidity;
    public String visibility;
    /** Name of the string-array with the section headers and of its _color int-array. */
    public String dayPart;

    public Date parseDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public String getCode() {
        return codeExtended != null ? codeExtended : code;
    }
}
