/*
 * Searches locations by name and parses the reply into two lists, ordinary places and ski places,
 * which share one Place shape.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;

import java.util.List;

/**
 * Request for searching a location by name.
 */
public class LocationByNameSearchRequest extends GsonRequest<LocationByNameSearchRequest.Result> {

    /**
     * Either list stays null if its key is missing from the reply.
     */
    public static class Result {
        public List<Place> places;
        public List<Place> skiPlaces;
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
        // The query goes into the name parameter as given, beside newgeo=true; e.g. query "Paris"
        // yields name=Paris&newgeo=true.
        super(String.format("https://api.forecast-data.example/v2/geo/search?name=%1$s&newgeo=true", query),
                new TypeToken<Result>(){}.getType(),
                listener,
                errorListener);
    }

}
