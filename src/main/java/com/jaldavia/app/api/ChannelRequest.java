/*
 * Fetches observation map data parsed into a ChannelResponse, optionally limited to extreme values
 * by a query parameter.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.ChannelResponse;

public class ChannelRequest extends GsonRequest<ChannelResponse> {

    public ChannelRequest(boolean extremesOnly, Response.Listener<ChannelResponse> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast-data.example/v2/maps/obs/nl" +
                        (extremesOnly ? "?type=extreme" : ""),
                ChannelResponse.class, listener, errorListener);
        // Caching is off, so responses are neither stored in nor served from the shared queue's
        // disk cache.
        setShouldCache(false);
    }
}
