/*
 * Fetches the ensembles map endpoint and has Gson parse the reply as an array of Ensemble objects,
 * bypassing the response cache.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Ensemble;

/**
 * Request for getting the ensembles
 */
public class EnsemblesRequest extends GsonRequest<Ensemble[]> {

    public EnsemblesRequest(Response.Listener<Ensemble[]> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast-data.example/v2/maps/ensembles/map",
                Ensemble[].class, listener, errorListener);
        // Not cached, so every send goes to the network.
        setShouldCache(false);
    }
}
