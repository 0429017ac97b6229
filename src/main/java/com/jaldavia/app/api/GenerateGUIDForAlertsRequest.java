/*
 * POSTs a small JSON object holding the language to the alerts user endpoint and parses the reply
 * into a Guid; Volley calls getBody and getBodyContentType when it sends, so the body is built
 * from the stored language at that moment.
 */
package com.jaldavia.app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Guid;

import java.io.UnsupportedEncodingException;

/**
 * Get a GUID from the alerts backend
 */
public class GenerateGUIDForAlertsRequest extends GsonRequest<Guid> {

    /**
     * Kept from the constructor for getBody, which Volley calls later when the request is sent.
     */
    private final String language;

    public GenerateGUIDForAlertsRequest(String language, Response.Listener<Guid> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "https://alerts.forecast-data.example/api/user",
                Guid.class, listener, errorListener);
        this.language = language;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // For language "en" the body is {"language":"en"}.
        final String body = "{\"language\":\"" + this.language + "\"}";
        try {
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this wrap only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        // Tells the server the body is JSON, matching the string built in getBody.
        return "application/json";
    }
}
