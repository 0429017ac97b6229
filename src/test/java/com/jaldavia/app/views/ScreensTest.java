/*
 * Drives settings, favourites editing, the current-and-extremes and ensemble screens and the
 * in-app web view the way a user would. It checks what these screens store, show or start. setUp
 * points Hosts.PROPERTY at a fresh StandInServer and initialises the shared Volley queue before
 * each test. Answers arrive asynchronously, so tests poll with await, which sleeps and idles the
 * main looper. Rows of the favourites list are reached through row, which measures and lays out a
 * RecyclerView so its view holders exist.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity;
import com.jaldavia.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.weather.LocationListStore;
import app.weather.Units;

/** Settings, edit favourites, current and extremes, ensembles and web pages as a user reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        GlobalRequestQueue.init(RuntimeEnvironment.getApplication());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds, checking
        // before each round. The closing assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 720 by 1280 pixel measure and layout makes the RecyclerView bind the rows that
        // fit. findViewHolderForAdapterPosition returns null for a position that is not laid out,
        // and this line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aWindUnitChosenInSettingsIsWhatTheWeatherShows() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The wind unit row is the third child of the settings list. Reordering the rows breaks
        // this index.
        View windRow = ((ViewGroup) settings.findViewById(R.id.settings_choices)).getChildAt(2);
        windRow.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the third choice in the dialog, which the assertions below expect to be km/h.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);

        // A forecast with force 3 and 19 km/h. The chosen unit must make formatWind pick the km/h
        // field, giving 19, not 3.
        Forecast forecast = new Forecast();
        forecast.windForce = 3f;
        forecast.windForceKmh = 19f;
        assertEquals("19", Units.formatWind(forecast, Units.getWindUnit()));
        // The choice is stored under unit_wind as km_h, and the row's second text shows the
        // readable unit.
        assertEquals("km_h", PreferenceManager.getDefaultSharedPreferences(settings).getString("unit_wind", null));
        assertEquals("km/h", ((TextView) windRow.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void editFavoritesAddsASearchedPlaceAndRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(EditFavoritesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        ((SearchView) activity.findViewById(R.id.searchTextView)).setQuery("utrech", false);
        // The adapter's view types are layout ids. A single row typed simple_list_item_1 means the
        // search produced exactly one suggestion.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == android.R.layout.simple_list_item_1);
        // Tapping the suggestion must add the place, id 2004, as the first favourite and to the
        // flash list.
        row(list, 0).performClick();

        LocationListStore favorites = new LocationListStore(activity, "my_locations");
        assertEquals("2004", favorites.getLocations().get(0).id);
        assertTrue(new LocationListStore(activity, "flash").contains("2004"));
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != R.layout.item_favorite_location) position++;
        View favorite = row(list, position);     // a swipe to the left on the favourite's row shows its delete button
        assertEquals(View.GONE, ((ViewGroup) favorite).getChildAt(1).getVisibility());
        // Vertical middle of the row; the gesture runs from x 650 down to 50.
        float y = favorite.getTop() + favorite.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, y, 0));
        // Moves in 50 px steps from x 600 to 50. Event times rise from 50 ms to 600 ms after the
        // down, so the drag reads as a steady left swipe.
        for (int x = 600; x >= 50; x -= 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, y, 0));
        // One second of looper time lets the swipe's animation finish before the row is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row is fetched again because layout may have rebound it. Child 1 is the delete
        // button, which was gone before the swipe.
        View delete = ((ViewGroup) row(list, position)).getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(new LocationListStore(activity, "my_locations").getLocations().isEmpty());
        assertFalse(new LocationListStore(activity, "flash").isEnabled("2004"));   // kept, switched off, as the detail's switch does
        // No row may still use the favourite layout after the delete.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertNotEquals(R.layout.item_favorite_location, list.getAdapter().getItemViewType(i));
        // The screen must have set RESULT_OK after the change.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void currentAndExtremesShowsTheChannelImagesAndSwitches() throws Exception {
        CurrentAndExtremesActivity activity = Robolectric.buildActivity(CurrentAndExtremesActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // extremesAdapter is read directly from the activity. Loading counts as done once the
        // first page shows a decoded image.
        await(() -> activity.extremesAdapter != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Current weather", toolbar.getTitle().toString());

        TextView switchButton = activity.findViewById(R.id.switch_button);
        switchButton.performClick();
        // The switch must move the pager onto the extremes adapter and flip both the title and the
        // button's label.
        assertEquals(activity.extremesAdapter, pager.getAdapter());
        assertEquals("Extremes", toolbar.getTitle().toString());
        assertEquals("Show current weather", switchButton.getText().toString());
    }

    @Test
    public void ensemblesOpenTheDetailOfTheChosenRegion() throws Exception {
        // The deep link's extras: the model opens at once with the region asked for.
        Activity list = Robolectric.buildActivity(EnsemblesActivity.class, new Intent()
                .putExtra("selected_ensemble", "gfs").putExtra("selected_region", "utrecht")).setup().get();
        // The extras make the list open the detail on its own. peek waits without consuming the
        // intent; get then takes it.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The item extra is a serialized Ensemble. The detail activity is then built from this
        // same intent.
        assertEquals("gfs", ((Ensemble) open.getSerializableExtra("item")).modelKey);

        Activity detail = Robolectric.buildActivity(EnsembleDetailActivity.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Two pages, and a title built from the chosen region and model.
        assertEquals("15 days for Utrecht", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("GFS: Temperature", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // Passes only once the first page's image has loaded.
        await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void theWebViewRoutesPlaceLinksToTheDetailAndRadarLinksToTheRadar() throws Exception {
        Activity activity = Robolectric.buildActivity(NativeAdsWebViewActivity.class, new Intent()
                .putExtra("title", "World weather").putExtra("url", "https://webapp.forecast.example/wereldweer/")).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // true means the web view does not load the place link itself; the activity starts the
        // detail instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://webapp.forecast.example/wereldweer/temperatuurtafel/europa/nederland/utrecht"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jaldavia.app.views.localweather.LocationDetailActivity", detail.getComponent().getClassName());
        // The detail starts asynchronously, hence the wait above. The place named in the link must
        // arrive as geo id 2004.
        assertEquals("2004", detail.getStringExtra("geo_id"));

        List<JaldaViaLocation> shown = new ArrayList<>();
        // Subscribes before the radar link is handled, so the published place is collected into
        // shown.
        BusKt.getSplashLocationPublisher().subscribe(shown::add);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://webapp.forecast.example/regenradar/europa/duitsland"));
        await(() -> !shown.isEmpty());
        // A region link must yield a place flagged as a country or continent, and the web screen
        // must close.
        assertTrue(shown.get(0).isCountryOrContinent);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWebPageAsksForTheNextBannerAfterOneWithNoFill() throws Exception {
        Activity activity = Robolectric.buildActivity(NativeAdsWebViewActivity.class, new Intent()
                .putExtra("title", "Weather report").putExtra("url", "https://webapp.weatherportal.example/weerbericht/")).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // The page lists two banners; the first has no ad unit, which the ad stand-in answers with no fill.
        Object page = shadowOf(web).getJavascriptInterface("adsInterface");
        // getMethod finds only public methods. setAccessible lets invoke work even when the
        // interface's class itself is not public.
        Method info = page.getClass().getMethod("onReceiveAdsInfo", String.class);
        Method offset = page.getClass().getMethod("onOffsetReceived", String.class);
        info.setAccessible(true);
        offset.setAccessible(true);
        // The first banner has an empty ad unit; the second has one, for div bottom.
        info.invoke(page, "{\"banners\":[{\"bannerId\":\"\",\"divId\":\"top\"},{\"bannerId\":\"/1/WebBTF\",\"divId\":\"bottom\"}]}");
        // Drains the work posted by the info call before the offset arrives.
        shadowOf(Looper.getMainLooper()).idle();
        offset.invoke(page, "10");
        // A request for the bottom div's position shows the page moved past the top banner after
        // its no-fill.
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("getPositionFromTop('bottom')"));
    }

    @Test
    public void backOnARecreatedWebScreenGoesBackInThePage() {
        ActivityController<NativeAdsWebViewActivity> controller = Robolectric.buildActivity(NativeAdsWebViewActivity.class, new Intent()
                .putExtra("title", "Weather report").putExtra("url", "https://webapp.weatherportal.example/weerbericht/")).setup();
        // recreate destroys the activity and builds a new one, so the web view below is looked up
        // on the new instance.
        controller.recreate();
        WebView web = controller.get().findViewById(R.id.web_view);
        // The shadow reports a back history. onBackPressed must then go back in the page exactly
        // once and keep the activity open.
        shadowOf(web).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
    }
}
