/*
 * Abstract Volley request that hands parsed results to a success listener and offers a builder for
 * v1 API URLs; subclasses still supply the parsing of network responses.
 */
package com.jaldavia.app.api.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Base request that delivers responses to a listener.
 * - Base Uri for v1
 */
public abstract class BaseRequest<T> extends Request<T> {

    private static final Uri BASE_URI = Uri.parse("https://api.forecast-data.example/v1");

    /**
     * Segments are appended and encoded in order, e.g. baseUrl("flash", "live") gives the v1 base
     * plus /flash/live; callers may add query parameters before build().
     */
    public static Uri.Builder baseUrl(String... pathSegments) {
        final Uri.Builder url = BASE_URI.buildUpon();
        for (String pathSegment : pathSegments)
            url.appendPath(pathSegment);
        return url;
    }

    private final Response.Listener<T> mListener;

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on its delivery thread only after parsing succeeds; failures go to the
        // error listener passed to super instead.
        mListener.onResponse(response);
    }

}
