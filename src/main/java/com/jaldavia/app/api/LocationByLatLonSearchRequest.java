/*
 * Reverse geocoding: finds the place nearest to a position on the geo search endpoint (the same
 * answer as the search by geo id) and delivers it as the app's location type. setMinTtl keeps a
 * cached answer at least that long, so a device that stays put does not ask again.
 */
package com.jaldavia.app.api;

import android.location.Location;
import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.location.JaldaViaLocation;

import java.nio.charset.StandardCharsets;

public class LocationByLatLonSearchRequest extends BaseRequest<JaldaViaLocation> {

    private long minTtl;

    public LocationByLatLonSearchRequest(Location location, Response.Listener<JaldaViaLocation> listener, Response.ErrorListener errorListener) {
        this(location.getLatitude(), location.getLongitude(), listener, errorListener);
    }

    public LocationByLatLonSearchRequest(double lat, double lon, Response.Listener<JaldaViaLocation> listener, Response.ErrorListener errorListener) {
        super(Method.GET, Uri.parse("https://api.forecast-data.example/v2/geo/search").buildUpon()
                .appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lon", String.valueOf(lon)).build().toString(), listener, errorListener);
    }

    public void setMinTtl(long minTtl) {
        this.minTtl = minTtl;
    }

    @Override
    protected Response<JaldaViaLocation> parseNetworkResponse(NetworkResponse response) {
        try {
            LocationByGeoIdRequest.Result result = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), LocationByGeoIdRequest.Result.class);
            if (result == null || result.location == null) {
                return Response.error(new ParseError(response));
            }
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (entry != null) {
                long keep = System.currentTimeMillis() + minTtl;
                entry.ttl = Math.max(entry.ttl, keep);
                entry.softTtl = Math.max(entry.softTtl, keep);
            }
            return Response.success(result.toJaldaviaLocation(), entry);
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
