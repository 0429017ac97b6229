/*
 * Fetches the complete meteo data for one location id, parsed into LocationData.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LocationData;

import java.util.Locale;

/**
 * Request for getting the location data.
 */
public class LocationDataRequest extends GsonRequest<LocationData> {

    public LocationDataRequest(String locationId, Response.Listener<LocationData> listener, Response.ErrorListener errorListener) {
        // Language is read from the default locale at construction, e.g. a German-locale device
        // sends lang=de; a later locale change does not affect a request already built.
        super(String.format("https://api.forecast-data.example/v2/meteo/complete/%1$s?lang=%2$s", locationId, Locale.getDefault().getLanguage()),
                LocationData.class,
                listener,
                errorListener);
    }
}
