/*
 * Looks up one location by geo id and turns the reply into the app's location type. Gson fills the
 * nested Result, GeoIdLocation and Country classes by field name, and toJaldaviaLocation
 * flattens them into a single object.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Request by the geoId to get location details.
 */
public class LocationByGeoIdRequest extends GsonRequest<LocationByGeoIdRequest.Result> {

    /**
     * Top-level reply shape; field names must match the JSON keys Gson reads.
     */
    public static class Result {
        public GeoIdLocation location;
        public Country country;

        /**
         * Unboxes lat and lon, so the reply must carry location, country and both coordinates for
         * this to succeed.
         */
        public JaldaViaLocation toJaldaviaLocation() {
            return new JaldaViaLocation(
                    location.geoId,
                    location.displayName,
                    location.lat.doubleValue(),
                    location.lon.doubleValue(),
                    country.identifier,
                    location.warningId);
        }

        public static class GeoIdLocation {
            /**
             * Boxed types let Gson leave these null when a key is absent.
             */
            public Double lat;
            public Double lon;
            public String displayName;
            public String warningId;
            public String geoId;
        }

        public static class Country {
            public String identifier;
        }

    }

    public LocationByGeoIdRequest(String geoId, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        // The geo id goes in URL-encoded as the gid value; the anonymous TypeToken carries the
        // Result type to the parser.
        super(Uri.parse("https://api.forecast-data.example/v2/geo/search").buildUpon()
                        .appendQueryParameter("gid", geoId).build().toString(),
                new TypeToken<Result>() {
                }.getType(),
                listener,
                errorListener);

    }
}
