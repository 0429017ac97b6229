/*
 * Builds a live-flash URL on the v1 base through BaseRequest.baseUrl with a timestamp query
 * parameter, and parses the reply into a FlashItemResponse.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.FlashItemResponse;

/**
 * Request for getting live flashes since a timestamp
 */
public class FlashRequest extends GsonRequest<FlashItemResponse> {

    public FlashRequest(long timestamp, Response.Listener<FlashItemResponse> listener, Response.ErrorListener errorListener) {
        // Concatenating with an empty string turns the long into decimal text, e.g. 1500 becomes
        // timestamp=1500 after the flash/live path.
        super(BaseRequest.baseUrl("flash", "live").appendQueryParameter("timestamp", timestamp+"").build().toString(),
                FlashItemResponse.class, listener, errorListener);
        // Not cached, so each send reaches the network.
        setShouldCache(false);
    }
}
