/*
 * Searches locations by name and parses the reply into two lists, ordinary places and ski places,
 * which share one Place shape.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for searching a location by name.
 */
public class LocationByNameSearchRequest extends GsonRequest<LocationByNameSearchRequest.Result> {

    /**
     * Either list stays empty if its key is missing from the reply.
     */
    public static class Result {
        public List<Place> places = new ArrayList<>();
        public List<Place> skiPlaces = new ArrayList<>();
    }

    /**
     * Gson fills each field from the JSON key of the same name, including canonical_GeoId, so
     * renaming a field stops it being filled.
     */
    public static class Place {
        public int geoId;
        public int orderId;
        public double lat;
        public double lon;
        public String indexSearch;
        public String searchTerm;
        public String omitSearch;
        public String startsWith;
        public String url;
        public String countryName;
        public String countryCode;
        public String language;
        public int type;
        public String displayName;
        public String regionIdentifier;
        public int population;
        public boolean preferred;
        public String warningIdentifier;
        public int canonical_GeoId;
    }

    public LocationByNameSearchRequest(String query, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        // The query goes URL-encoded into the name parameter, beside newgeo=true; e.g. query
        // "Den Haag" yields name=Den%20Haag&newgeo=true.
        super(Uri.parse("https://api.forecast-data.example/v2/geo/search").buildUpon()
                        .appendQueryParameter("name", query).appendQueryParameter("newgeo", "true").build().toString(),
                new TypeToken<Result>(){}.getType(),
                listener,
                errorListener);
    }

}
