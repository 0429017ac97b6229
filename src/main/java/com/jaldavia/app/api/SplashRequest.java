/*
 * Fetches snow forecast data for a location as a Splash; both constructors share getUrl, the
 * shorter one passing false for quality.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;

public class SplashRequest extends GsonRequest<Splash> {

    public SplashRequest(JaldaViaLocation location, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash.class,
                listener,
                errorListener);
    }

    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean highQuality) {
        // Same pattern as the observation request but on the snowforecast path; e.g. id 42 with
        // highQuality false gives /splash/42/snowforecast?usehd=0&showmercator=1.
        return String.format("https://api.forecast-data.example/v2/splash/%1$s/snowforecast?usehd=%2$d&showmercator=1", location.id, highQuality ? 1 : 0);
    }

    public SplashRequest(JaldaViaLocation location, boolean highQuality, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, highQuality),
                Splash.class,
                listener,
                errorListener);
    }
}
