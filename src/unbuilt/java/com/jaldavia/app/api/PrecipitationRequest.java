/*
 * Fetches the precipitation forecast as a list of PrecipitationResponse entries.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.PrecipitationResponse;

import java.util.List;

/**
 * Request for getting the precipitation forecast.
 */
public class PrecipitationRequest extends GsonRequest<List<PrecipitationResponse>> {

    public PrecipitationRequest(Response.Listener<List<PrecipitationResponse>> listener, Response.ErrorListener errorListener) {
        // An anonymous TypeToken subclass keeps the generic element type, which a class literal
        // cannot express, so Gson builds PrecipitationResponse objects instead of generic maps.
        super("https://api.forecast-data.example/v2/ghana/forecast",
                new TypeToken<List<PrecipitationResponse>>(){}.getType(),
                listener,
                errorListener);
    }
}
