/*
 * A Volley request whose JSON answer Gson parses into T (a class or a generic type), with the cache
 * entry taken from the response headers. A failed request is also posted on the EventBus as a
 * RequestErrorEvent, for the screens that show a network error.
 */
package com.jaldavia.app.api.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import de.greenrobot.event.EventBus;

public class GsonRequest<T> extends BaseRequest<T> {

    private static final Gson GSON = new Gson();

    private final Type type;

    public GsonRequest(int method, String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.type = type;
    }

    public GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, type, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, (Type) type, listener, errorListener);
    }

    public GsonRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, (Type) type, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            T result = GSON.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        EventBus.getDefault().post(new RequestErrorEvent(this, error));
    }
}
