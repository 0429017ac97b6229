/*
 * Fetches the satellite frames of a layer ("satellite" for the Netherlands, "satellite-world"
 * elsewhere) around a place, with the tile metadata.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.SatelliteData;

public class SatelliteFramesRequest extends GsonRequest<SatelliteData> {

    public SatelliteFramesRequest(String locationId, String layer, Response.Listener<SatelliteData> listener, Response.ErrorListener errorListener) {
        super(Uri.parse("https://api.forecast-data.example/v2/satellite").buildUpon()
                        .appendPath(locationId).appendPath(layer).build().toString(),
                SatelliteData.class, listener, errorListener);
        setShouldCache(false);
    }
}
