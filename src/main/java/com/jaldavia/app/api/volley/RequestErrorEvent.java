/* Posted on the EventBus when a request fails: the request and its error. */
package com.jaldavia.app.api.volley;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class RequestErrorEvent {
    public final Request<?> request;
    public final VolleyError error;

    public RequestErrorEvent(Request<?> request, VolleyError error) {
        this.request = request;
        this.error = error;
    }
}
