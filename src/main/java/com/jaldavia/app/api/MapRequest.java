/*
 * Fetches one map by id from the v1 API, parsed into a Map.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Map;

/**
 * Request for getting a map
 */
public class MapRequest extends GsonRequest<Map> {

    public MapRequest(String mapId, Response.Listener<Map> listener, Response.ErrorListener errorListener) {
        // baseUrl appends "maps" and the id as path segments, e.g. mapId "abc" gives /v1/maps/abc;
        // caching stays at the Volley default.
        super(BaseRequest.baseUrl("maps", mapId).build().toString(), Map.class, listener, errorListener);
    }
}
