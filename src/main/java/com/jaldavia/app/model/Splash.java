/*
 * The rain radar of a place: the frames with their precipitation, the summary (rain coming or not)
 * and the tile metadata (endpoint template with {t},{z},{x},{y}, zoom range, bounds of the HD images).
 */
package com.jaldavia.app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Splash {
    public List<Precip> precip;
    public Summary summary;
    public Metadata metadata;

    public static class Precip {
        public float precipAmount;
        public String layerName;
        public String layerNameHD;
        /** Local time of the frame, HH:mm. */
        public String time;
        /** Time of the frame, yyyy-MM-dd'T'HH:mm:ssZ. */
        public String dateTime;

        public Precip() {
        }

        public String getTime() {
            return time;
        }

        public Date getDateTime() {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(dateTime);
            } catch (ParseException | NullPointerException e) {
                return null;
            }
        }
    }

    public static class Summary {
        /** Key of the splash_<text> string. */
        public String text;
        public String time;
        public String color;
        /** Seconds since the epoch, as a string; 0 when no rain comes. */
        public String rainStartTime;
        public double lat;
        public double lon;
        public boolean available;
    }

    public static class Metadata {
        public String endpoint;
        public int minZoom;
        public int maxZoom;
        public Bounds bounds;
    }

    public static class Bounds {
        public double n;
        public double e;
        public double s;
        public double w;
    }
}
