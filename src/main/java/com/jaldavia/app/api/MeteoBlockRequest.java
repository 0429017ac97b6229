/*
 * Fetches the news forecast block from a fixed endpoint as a MeteoBlockResponse.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.MeteoBlockResponse;

public class MeteoBlockRequest extends GsonRequest<MeteoBlockResponse> {

    public MeteoBlockRequest(Response.Listener<MeteoBlockResponse> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast-data.example/v2/news/forecast",
                MeteoBlockResponse.class, listener, errorListener);
        // Not cached, so every send goes to the network.
        setShouldCache(false);
    }

}
