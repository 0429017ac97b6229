/*
 * Runs the radar, satellite and lightning map screens and the precipitation chart under
 * Robolectric against StandInServer. setUp starts a server, points Hosts.PROPERTY at it,
 * initialises the shared Volley queue and saves Utrecht as the user's place. tearDown resets the
 * static distance unit, which the lightning test changes. Tests reach the GoogleMap through map,
 * which walks the view tree for MapViews, and poll with waitFor, which advances the main looper's
 * clock as it sleeps. Native graphics mode makes drawing into a Bitmap produce real pixels for the
 * chart test.
 */
package com.jaldavia.app.views.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.jaldavia.app.R;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashItem;
import com.jaldavia.app.model.FlashItemResponse;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.flash.MyFlashOverlay;
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashFragment;
import com.jaldavia.app.views.satellite.SatelliteActivity;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.views.widget.FluidPrecipChart;
import com.jaldavia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.weather.LocationPreferences;
import app.weather.Units;

/** The radar, satellite and lightning maps against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        GlobalRequestQueue.init(context);
        // The screens here centre on this saved place; the radar test expects its name as the
        // title.
        save(new JaldaViaLocation("2004", "Utrecht", 52.0907, 5.1214, "NL", null));
    }

    @After
    public void tearDown() {
        // Units.distanceUnit is static and outlives a test. Without this reset, a later test would
        // format distances in miles.
        Units.distanceUnit = Units.DistanceUnit.METERS;
    }

    private void save(JaldaViaLocation place) {
        new LocationPreferences(context).saveLocation(place);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep plus 20 ms of looper time, about ten seconds in all.
        // The looper time lets posted delays such as animation ticks progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The map of the screen, as its map view hands it out. */
    private static GoogleMap map(FragmentActivity activity) throws InterruptedException {
        // A one-slot array, because the lambda can only write through an effectively final
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        // Breadth-first walk: children are appended to the list being iterated, so the loop
        // reaches every view under the decor view.
        List<View> views = new ArrayList<>(Arrays.asList(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Each MapView found is asked for its map. The callback can run later, hence the wait
            // below.
            if (view instanceof MapView) ((MapView) view).getMapAsync(m -> map[0] = m);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void assertTileLoads(TileOverlay overlay) {
        // Around Utrecht at zoom 7: tile x 65, y 42.
        Tile tile = overlay.getTileProvider().getTile(65, 42, 7);
        // More than 100 bytes is taken as real image data rather than an empty tile.
        assertTrue(tile.data != null && tile.data.length > 100);
    }

    @Test
    public void radarLoadsFramesAnimatesThemAndTheChartPicksOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(GoogleMapsSplashActivity.class).setup().get();
        GoogleMapsSplashFragment fragment = (GoogleMapsSplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = map(activity);
        // The first pass of the loop builds an overlay for each of the 25 frames, frame 0 included.
        waitFor(() -> map.getTileOverlays().size() == 25);
        // Frame 0's overlay must serve a tile around the saved place.
        assertTileLoads(map.getTileOverlays().get(0));
        assertEquals("Utrecht", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The summary header must have been filled from the server's answer.
        assertNotEquals("", ((TextView) activity.findViewById(R.id.header_summary_text)).getText().toString());

        // After the first pass the loop shows a frame every 500 ms.
        String before = fragment.timeLabel.getText().toString();
        // 500 ms of looper time advances the loop by one frame. The label must change and keep an
        // hh:mm shape.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String after = fragment.timeLabel.getText().toString();
        assertTrue(after.matches("\\d\\d:\\d\\d"));
        assertNotEquals(before, after);

        // A touch on the chart stops the loop and shows the frame under the finger.
        fragment.onTouchStart();
        // Calls the chart's touch callbacks directly, as the chart would on a finger down and a
        // move to sample 0.
        fragment.onIndexChanged(0);
        String first = fragment.timeLabel.getText().toString();
        // Two seconds would step the loop four times if it still ran, so an unchanged label shows
        // it stopped. The layer check box is expected to be unchecked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(first, fragment.timeLabel.getText().toString());
        assertFalse(fragment.layerCheckBox.isChecked());
    }

    @Test
    public void chartDrawsTheAmounts() {
        FluidPrecipChart chart = new FluidPrecipChart(context);
        List<Splash.Precip> precip = new ArrayList<>();
        // Five samples across a 500 px chart: dry, dry, 4, 4, dry.
        for (float amount : new float[] {0, 0, 4, 4, 0}) {
            Splash.Precip p = new Splash.Precip();
            p.precipAmount = amount;
            precip.add(p);
        }
        chart.setPrecipitation(precip);
        chart.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 500, 200);
        Bitmap bitmap = Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int fill = ContextCompat.getColor(context, R.color.precip_fill_color);
        // Samples are 100 px apart: the 4 mm at x 200-300 reaches up to y 0, the dry start stays empty.
        assertEquals(fill, bitmap.getPixel(250, 150));
        // x 20 lies in the dry start, so that pixel must not carry the fill colour.
        assertNotEquals(fill, bitmap.getPixel(20, 150));

        // The pointer of animation step 2 stands on sample 2, not shifted by the now marker.
        chart.setAnimationIndex(2);
        chart.draw(new Canvas(bitmap));
        // At x 200, sample 2's position, the pixel at mid height must be the black pointer.
        assertEquals(Color.BLACK, bitmap.getPixel(200, 100));

        // A finger past the right edge or far left of the chart picks the last or first sample.
        List<Integer> picked = new ArrayList<>();
        chart.setListener(new FluidPrecipChart.PrecipListener() {
            @Override public void onIndexChanged(int index) { picked.add(index); }
            @Override public void onTouchStart() { }
            @Override public void onTouchEnd() { }
        });
        new FrameLayout(context).addView(chart);
        // Each event must report exactly one index, so the list records 4 and then 0. An extra or
        // missing callback fails the assertion.
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 499, 100, 0));
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -200, 100, 0));
        assertEquals(Arrays.asList(4, 0), picked);
    }

    @Test
    public void satelliteLoadsItsFrames() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(SatelliteActivity.class).setup().get();
        // The satellite fragment is taken as the first fragment of the activity.
        SatelliteFragment fragment = (SatelliteFragment) activity.getSupportFragmentManager().getFragments().get(0);
        GoogleMap map = map(activity);
        // All nine frames must be loaded, and each must be drawn as its own overlay.
        waitFor(() -> fragment.getFrames().size() == 9 && map.getTileOverlays().size() == 9);
        assertTileLoads(map.getTileOverlays().get(7));
        // The time label must show the frame's time in UTC.
        assertTrue(fragment.timeLabel.getText().toString().endsWith("UTC"));
    }

    @Test
    public void lightningNearThePlaceGivesTheDistanceInTheUsersUnit() throws Exception {
        RequestFuture<FlashItemResponse> future = RequestFuture.newFuture();
        // Asks for strikes since one hour ago. The future serves as both the listener and the
        // error listener, so get returns the answer or throws the error.
        GlobalRequestQueue.get().add(new FlashRequest(System.currentTimeMillis() - 3_600_000L, future, future));
        waitFor(future::isDone);
        FlashItemResponse strikes = future.get();
        assertFalse(strikes.getPulse().isEmpty());
        FlashItem strike = strikes.getPulse().get(0);
        // 0.05 degrees of latitude is about 5.6 km, which is why the nearest distance is expected
        // to be 6 km or less.
        save(new JaldaViaLocation("2004", "Near", strike.getLatitude() + 0.05, strike.getLongitude(), "NL", null));

        ActivityController<GoogleMapsFlashActivity> controller = Robolectric.buildActivity(GoogleMapsFlashActivity.class).setup();
        FragmentActivity activity = controller.get();
        GoogleMapsFlashFragment fragment = (GoogleMapsFlashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);
        TextView distance = activity.findViewById(R.id.distance_text);
        waitFor(() -> distance.getText().length() > 0);
        // Recomputes the nearest strike from the map's markers, so the expected text uses the same
        // distance the screen measured.
        int km = nearestKm(map(activity), strike.getLatitude() + 0.05, strike.getLongitude());
        assertTrue(km <= 6);
        assertEquals(context.getString(R.string.weather_flash_distance, km, "km"), distance.getText().toString());

        Units.distanceUnit = Units.DistanceUnit.MILES;
        Flash far = new Flash();
        far.latitude = -40;
        // A flash passed in far to the south. After it is applied, the expected text is still the
        // nearest strike's distance, now in miles.
        fragment.readFlashExtra(new Intent().putExtra("flash_location", far));
        fragment.applyPendingFlash();
        // The expected miles come from the whole km times miles per km, truncated again: 5 km
        // gives 3.1, shown as 3.
        assertEquals(context.getString(R.string.weather_flash_distance, (int) (km * 0.621371192237334), "mi"), distance.getText().toString());

        // After a pause and resume (a dialog over the screen) the once-a-second tick still drops
        // strikes that turn an hour old.
        controller.pause().resume();
        FlashItem old = new FlashItem();
        old.setLatitude(10);
        old.setLongitude(10);
        // An hour minus one second ago, so the strike turns an hour old about a second later.
        old.setOverrideTime(System.currentTimeMillis() - 3_600_000L + 1000);
        MyFlashOverlay overlay = activity.findViewById(R.id.mapFlashLightningLayer);
        overlay.addFlashes(Arrays.asList(new MyFlashOverlay.AnimatedFlash(new Point(), old, 0)));
        // After the zoom change, the map is expected to hold a marker tagged with this strike.
        overlay.onZoomChanged();
        GoogleMap map = map(activity);
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTag() == old));
        // The marker must vanish within waitFor's time, which shows the tick still runs after the
        // pause and resume.
        waitFor(() -> map.getMarkers().stream().noneMatch(m -> m.getTag() == old));
    }

    private static int nearestKm(GoogleMap map, double lat, double lon) {
        // Starts at Float.MAX_VALUE and stays there when no marker holds a FlashItem; the
        // assertion below turns that case into a failure.
        float nearest = Float.MAX_VALUE;
        float[] result = new float[1];
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof FlashItem) {
                // distanceBetween writes the distance in meters into result[0].
                Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, lat, lon, result);
                nearest = Math.min(nearest, result[0]);
            }
        }
        assertNotEquals(Float.MAX_VALUE, nearest, 0);
        // The cast binds before the division, so meters are truncated and then divided as
        // integers: 5499.7 m gives 5499, then 5 km.
        return (int) nearest / 1000;
    }
}
