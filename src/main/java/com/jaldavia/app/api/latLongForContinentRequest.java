/*
 * Fetches the centre and zoom level of a continent by its web-app slug (e.g. "europa").
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

public class latLongForContinentRequest extends GsonRequest<LatLongResponse> {

    public latLongForContinentRequest(String continent, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        super(Uri.parse("https://api.forecast-data.example/v2/geo/latlong/continent").buildUpon()
                .appendPath(continent).build().toString(), LatLongResponse.class, listener, errorListener);
    }
}
