/*
 * Fetches the ad-targeting key/values of a place (weather words such as the temperature band and
 * rain) as a flat map of strings, which the ads send as extra parameters.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;

import java.util.Map;

public class WeatherDataRequest extends GsonRequest<Map<String, String>> {

    public WeatherDataRequest(String geoId, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Uri.parse("https://api.forecast-data.example/v2/ads/keyvalues").buildUpon()
                        .appendPath(geoId).build().toString(),
                new TypeToken<Map<String, String>>() {
                }.getType(),
                listener,
                errorListener);
        setShouldCache(false);
    }
}
