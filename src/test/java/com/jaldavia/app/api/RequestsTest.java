/*
 * Runs each request class through the shared Volley queue against a fresh StandInServer and checks
 * the parsed models, in three groups: place lookups, weather data and map layers. fetch wraps a
 * request in a RequestFuture, adds it to GlobalRequestQueue and idles the main looper until the
 * future completes, because Volley delivers answers on the main thread and Robolectric runs that
 * thread only when it is idled. Some checks also tie server values to app resources by name, such
 * as drawables for weather codes and arrays for day parts.
 */
package com.jaldavia.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.ChannelResponse;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.model.FlashItem;
import com.jaldavia.app.model.FlashItemResponse;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.SatelliteData;
import com.jaldavia.app.model.Splash;
import com.jaldavia.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.weather.Units;
import weather.views.DayForecastView;
import weather.views.HourlyForecastView;
import java.util.function.Function;

/** Each request class against the stand-in server, one test per endpoint family. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        GlobalRequestQueue.init(context);
    }

    /**
     * The future serves as both listener and error listener, so each lambda passes it twice; an
     * error answer makes get() throw an ExecutionException.
     */
    private <T> T fetch(Function<RequestFuture<T>, Request<T>> make) throws Exception {
        RequestFuture<T> future = RequestFuture.newFuture();
        GlobalRequestQueue.get().add(make.apply(future));
        // Up to 1000 rounds of 10 ms, about 10 s; if no answer has come, get() below still blocks.
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return future.get();
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the app's package.
     */
    private boolean has(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName()) != 0;
    }

    @Test
    public void geoRequestsFindPlacesByNameIdPositionAndRegion() throws Exception {
        LocationByNameSearchRequest.Result found = fetch(f -> new LocationByNameSearchRequest("den haag", f, f));
        assertEquals(2003, found.places.get(0).geoId);
        assertTrue(found.skiPlaces.isEmpty());
        // The lambda parameter is typed here because the call is chained, and there is no
        // assignment target from which T could be inferred.
        assertEquals("Köln", fetch((RequestFuture<LocationByNameSearchRequest.Result> f) -> new LocationByNameSearchRequest("köln", f, f)).places.get(0).displayName.split(",")[0]);

        JaldaViaLocation utrecht = fetch((RequestFuture<LocationByGeoIdRequest.Result> f) -> new LocationByGeoIdRequest("2004", f, f)).toJaldaviaLocation();
        assertEquals("Utrecht", utrecht.name);
        assertEquals("NL", utrecht.countryCode);
        // The lat/lon lookup near Utrecht must return a location equal to the one from the id
        // lookup.
        assertEquals(utrecht, fetch((RequestFuture<JaldaViaLocation> f) -> new LocationByLatLonSearchRequest(52.1, 5.0, f, f)));

        LatLongResponse country = fetch(f -> new latLongForCountryRequest("nederland", f, f));
        // A range check rather than exact values, so any latitude inside 50.7 to 53.6 passes.
        assertTrue(country.latitude > 50.7 && country.latitude < 53.6 && country.zoomLevel >= 5);
        assertNotNull(fetch((RequestFuture<LatLongResponse> f) -> new latLongForContinentRequest("europa", f, f)).name);
    }

    @Test
    public void weatherRequestsParseCompleteWeatherForecasterAndAdValues() throws Exception {
        LocationData data = fetch(f -> new LocationDataRequest("2004", f, f));
        assertEquals("2004", data.geo.geoId);
        // For place 2004 the answer must hold 24 hourly entries, 14 full days and 4 day parts.
        assertEquals(24, data.hourly.size());
        assertEquals(14, data.fullday.size());
        assertEquals(4, data.daypart.size());
        // Each day-part name must match both an array resource and one with the _color suffix.
        assertTrue(has("array", data.daypart.get(0).dayPart) && has("array", data.daypart.get(0).dayPart + "_color"));
        for (Forecast f : data.fullday) {
            assertNotNull(f.parseDate());
            // The code is the failure message, and each code needs both a normal and a white
            // drawable.
            assertTrue(f.getCode(), has("drawable", "weather_" + f.getCode()) && has("drawable", "weather_white_" + f.getCode()));
        }
        assertNotNull(data.splash.color);
        assertNotNull(data.astro.sunrise);
        Units.setWindUnit("beaufort");
        new DayForecastView(context, null).setForecast(data.daypart);
        HourlyForecastView hour = new HourlyForecastView(context);
        // The same view gets a dry hour and then a wet one, so the check shows the rain percentage
        // is visible again after a 0% hour.
        Forecast dry = data.hourly.get(0), wet = data.hourly.get(1);
        dry.precipProbability = "0";
        wet.precipProbability = "80";
        hour.setForecast(dry);
        hour.setForecast(wet);
        assertEquals(View.VISIBLE, hour.findViewById(com.jaldavia.app.R.id.rain_percentage).getVisibility());

        assertNotNull(fetch((RequestFuture<com.jaldavia.app.model.MeteoBlockResponse> f) -> new MeteoBlockRequest(f, f)).getForecast().getTitle());
        Map<String, String> values = fetch(f -> new WeatherDataRequest("2004", f, f));
        assertEquals("2004", values.get("geoid"));
    }

    @Test
    public void mapRequestsParseRadarSatelliteChannelsAndEnsembles() throws Exception {
        JaldaViaLocation place = new JaldaViaLocation("2001", "Amsterdam", 52.37, 4.89, "NL", null);
        Splash splash = fetch(f -> new SplashRequest(place, true, f, f));
        assertEquals(25, splash.precip.size());
        assertNotNull(splash.precip.get(0).getDateTime());
        // The endpoint must be a template with {t}/{z}/{x}/{y} placeholders.
        assertTrue(splash.metadata.endpoint.contains("{t}/{z}/{x}/{y}"));
        assertTrue(splash.summary.text, has("string", "splash_" + splash.summary.text));
        // The splash answer has 25 precipitation frames, and the last-hour request has 13.
        assertEquals(13, fetch((RequestFuture<com.jaldavia.app.model.Splash1HourAgo> f) -> new SplashLastHourRequest(place, f, f)).precip.size());

        SatelliteData satellite = fetch(f -> new SatelliteFramesRequest("2001", "satellite-world", f, f));
        assertNotNull(satellite.data.get(0).time());
        ChannelResponse extremes = fetch(f -> new ChannelRequest(true, f, f));
        assertNotEquals(0, extremes.map.extremesItems.size());
        Ensemble[] ensembles = fetch(f -> new EnsemblesRequest(f, f));
        assertTrue(ensembles[0].elements.get(0).link.contains("{code}"));
        assertNotEquals(0, fetch((RequestFuture<com.jaldavia.app.model.Map> f) -> new MapRequest("radar", f, f)).layers.size());

        // Asks for strikes since 3 600 000 ms, one hour, ago; each strike must be newer than 3 700
        // 000 ms ago, which is the hour plus 100 s of slack for timing.
        FlashItemResponse flashes = fetch(f -> new FlashRequest(System.currentTimeMillis() - 3_600_000L, f, f));
        // count must equal the length of the pulse list.
        assertEquals(flashes.getCount(), flashes.getPulse().size());
        for (FlashItem strike : flashes.getPulse()) {
            assertTrue(strike.getTimeStamp().getTime() > System.currentTimeMillis() - 3_700_000L);
            // Each strike key must be 5 characters long.
            assertEquals(5, strike.getKey().length());
        }
    }
}
