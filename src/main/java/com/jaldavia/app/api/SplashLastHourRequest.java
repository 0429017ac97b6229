/*
 * Fetches last-hour observation data for a location as Splash1HourAgo; both constructors build the
 * URL through getUrl, the shorter one always choosing the standard-quality variant.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash1HourAgo;

public class SplashLastHourRequest extends GsonRequest<Splash1HourAgo> {

    public SplashLastHourRequest(JaldaViaLocation location, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash1HourAgo.class,
                listener,
                errorListener);
    }

    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean highQuality) {
        // The location id fills the path and the flag becomes usehd=1 or 0, with showmercator=1
        // always set; e.g. id 42 with highQuality true gives
        // /splash/42/obs?usehd=1&showmercator=1.
        return String.format("https://api.forecast-data.example/v2/splash/%1$s/obs?usehd=%2$d&showmercator=1", location.id, highQuality ? 1 : 0);
    }

    public SplashLastHourRequest(JaldaViaLocation location, boolean highQuality, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, highQuality),
                Splash1HourAgo.class,
                listener,
                errorListener);
    }
}
