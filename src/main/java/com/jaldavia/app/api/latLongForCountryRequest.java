/*
 * Fetches the centre and zoom level of a country by its web-app slug (e.g. "nederland").
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

public class latLongForCountryRequest extends GsonRequest<LatLongResponse> {

    public latLongForCountryRequest(String country, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        super(Uri.parse("https://api.forecast-data.example/v2/geo/latlong/country").buildUpon()
                .appendPath(country).build().toString(), LatLongResponse.class, listener, errorListener);
    }
}
