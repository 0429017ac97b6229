/*
 * Exercises the home screen's place list and page adapter, the detail's favourite switch, the
 * weather list's error handling and the search suggestions against StandInServer. setUp points
 * Hosts.PROPERTY at a freshly started server, initialises the shared Volley queue and sets the
 * wind unit before each test. Results arrive off the test's flow, so tests poll with await until
 * rows or a Snackbar appear. Favourites and lightning alerts are read back through
 * LocationListStore under the names the screens write to, my_locations and flash.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.Cache;
import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.views.localweather.LocalWeatherAdapter;
import com.jaldavia.app.views.localweather.LocalWeatherFragment;
import com.jaldavia.app.views.localweather.LocationDetailActivity;
import com.jaldavia.app.views.search.SearchSuggestionProvider;
import com.jaldavia.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.weather.LocationListStore;
import app.weather.LocationPreferences;
import app.weather.Units;
import app.weather.home.LocationListHost;
import app.weather.home.LocationPagerAdapter;

/** My weather, the detail's favourite switch, search suggestions, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
  /**
   * Id 2001 is also what the detail intent, the cache key and the search test expect.
   */
  private static final JaldaViaLocation AMSTERDAM = new JaldaViaLocation("2001", "Amsterdam", 52.374, 4.8897, "NL", null);
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
    GlobalRequestQueue.init(app);
    Units.setWindUnit("beaufort"); // as the app start does from the preferences
  }

  /** Runs the main looper until the condition holds (Volley answers on its own threads). */
  private static void await(Callable<Boolean> condition) throws Exception {
    // The condition is checked before each round, for up to 200 rounds with a 50 ms sleep, about
    // ten seconds. The final assertion makes a timeout fail with a message instead of passing
    // silently.
    for (int i = 0; i < 200 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue("condition not met in time", condition.call());
  }

  private static ListAdapter rows(Fragment fragment) {
    // Throws ClassCastException if the fragment is not a ListFragment. The result is null until
    // the fragment sets its adapter, which is why callers test for null first.
    return ((ListFragment) fragment).getListAdapter();
  }

  @Test
  public void myWeatherShowsTheSavedPlaceFromTheServer() throws Exception {
    // Granted before the host is attached, so the host already has the permission when it starts.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    new LocationPreferences(app).saveLocation(AMSTERDAM);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    LocationListHost host = new LocationListHost();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();

    // Waits for a LocalWeatherFragment child whose list has more than five rows, which the test
    // takes as a loaded forecast. Only then is the title checked against the saved place.
    await(() -> host.getChildFragmentManager().getFragments().stream().anyMatch(
        f -> f instanceof LocalWeatherFragment && rows(f) != null && rows(f).getCount() > 5));
    assertEquals("Amsterdam", ((android.widget.TextView) host.requireView().findViewById(R.id.myWeatherTitle)).getText().toString());
  }

  @Test
  public void pagerPagesAndTitles() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The adapter is built on a fragment, so a fragment added by tag with no container serves as
    // its parent.
    Fragment parent = new Fragment();
    activity.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
    LocationPagerAdapter adapter = new LocationPagerAdapter(parent);
    adapter.setCurrentLocation(AMSTERDAM);
    // No favourites: the current place and the add-favourite page.
    assertEquals(2, adapter.getItemCount());
    assertEquals("Amsterdam", adapter.getPageTitle(activity, 0));
    assertEquals(activity.getString(R.string.add_favorite_location), adapter.getPageTitle(activity, 1));
    // Favourites follow page 0, each titled by its name.
    adapter.setLocations(Arrays.asList(new JaldaViaLocation("2002", "Rotterdam", 0, 0, "NL", null),
        new JaldaViaLocation("2003", "Den Haag", 0, 0, "NL", null)));
    // Two favourites give three pages: the current place plus both favourites. So the test expects
    // no add-favourite page once favourites exist.
    assertEquals(3, adapter.getItemCount());
    assertEquals("Amsterdam", adapter.getPageTitle(activity, 0));
    assertEquals("Den Haag", adapter.getPageTitle(activity, 2));
  }

  @Test
  public void aFixedPlaceStaysOnPageZeroWhenANewCurrentPlaceArrives() throws Exception {
    LocationPreferences preferences = new LocationPreferences(app);
    preferences.saveFixedLocation(new JaldaViaLocation("2002", "Rotterdam", 51.9225, 4.4792, "NL", null));
    preferences.setFixedLocationEnabled(true);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    Fragment parent = new Fragment();
    activity.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
    LocationPagerAdapter adapter = new LocationPagerAdapter(parent);
    // Page 0 is created and attached before the new current place arrives. This shows whether
    // setCurrentLocation changes an existing page.
    Fragment page = adapter.createFragment(0);
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    adapter.setCurrentLocation(AMSTERDAM);
    Field geoId = LocalWeatherFragment.class.getDeclaredField("geoId");   // the place the page loads
    // geoId is private. Reading it by reflection ties the test to that field name, so renaming the
    // field breaks this test.
    geoId.setAccessible(true);
    // The expected 2002 is the fixed Rotterdam, not Amsterdam's 2001: with the fixed place
    // enabled, page 0 keeps it.
    assertEquals("2002", geoId.get(page));
  }

  @Test
  public void detailFavouriteSwitchAddsAndRemovesThePlace() throws Exception {
    Intent intent = new Intent(app, LocationDetailActivity.class)
        .putExtra("geo_id", "2001").putExtra("name", "Amsterdam").putExtra("country_code", "nl")
        .putExtra("show_climate_card", true);
    LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();
    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    await(() -> rows(fragment) != null && rows(fragment).getCount() > 5);
    ListAdapter adapter = rows(fragment);
    // ListView requires each view type to lie from 0 to getViewTypeCount() minus 1. A type out of
    // range breaks row recycling.
    for (int i = 0; i < adapter.getCount(); i++) {
      assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
    }

    // Position 0 is the row holding the favourite switch. Binding it with no convert view creates
    // a fresh row.
    View favouriteRow = adapter.getView(0, null, ((ListFragment) fragment).getListView());
    SwitchCompat favourite = favouriteRow.findViewById(R.id.favorite);
    assertFalse(favourite.isChecked());
    // Checking the switch must both add the place to my_locations and enable its flash alerts.
    favourite.setChecked(true);
    assertTrue(new LocationListStore(app, "my_locations").contains("2001"));
    assertTrue(new LocationListStore(app, "flash").isEnabled("2001"));
    // The row scrolled away and back: it is bound again and keeps the user's choice.
    adapter.getView(0, favouriteRow, ((ListFragment) fragment).getListView());
    assertTrue(favourite.isChecked());
    assertTrue(new LocationListStore(app, "my_locations").contains("2001"));
    // Unchecking must reverse both: the place leaves my_locations and its flash entry is switched
    // off.
    favourite.setChecked(false);
    assertFalse(new LocationListStore(app, "my_locations").contains("2001"));
    assertFalse(new LocationListStore(app, "flash").isEnabled("2001"));
  }

  /** The weather page of one place, on a plain activity. */
  private static LocalWeatherFragment showPlace(String geoId) {
    LocalWeatherFragment fragment = LocalWeatherFragment.newInstance(com.jaldavia.app.ads.Ads.TargetZone.WEERPLAZA_HOME,
        true, 0, 0, geoId);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // commitNow runs the transaction synchronously, so the fragment is attached when the method
    // returns.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  @Test
  public void aFailedLoadShowsItsError() throws Exception {
    // An id the test expects the server to have no data for, so the load fails.
    LocalWeatherFragment fragment = showPlace("999999");
    AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
    await(() -> rows(fragment) != null && activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
    // The failed load must leave an empty adapter, a visible list and a Snackbar.
    assertEquals(0, rows(fragment).getCount());
    ListView list = fragment.getListView();
    assertTrue(list.isShown());
    assertNotNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
  }

  @Test
  public void aFailedForecastBlockOnRefreshShowsItsError() throws Exception {
    LocalWeatherFragment fragment = showPlace("2001");
    AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
    await(() -> rows(fragment) != null && rows(fragment).getCount() > 5);
    // The place's answer stays fresh in the cache; every other request finds no server.
    Cache cache = GlobalRequestQueue.get().getCache();
    // The key must match the URL the fragment requested, including the default locale's language.
    // If it differs, cache.get returns null and the next line throws.
    String key = "https://api.forecast-data.example/v2/meteo/complete/2001?lang=" + Locale.getDefault().getLanguage();
    Cache.Entry entry = cache.get(key);
    // Volley treats an entry as expired once ttl passes and as needing refresh once softTtl
    // passes. Long.MAX_VALUE prevents both, so only the place request is answered while the other
    // blocks meet the unreachable host.
    entry.ttl = entry.softTtl = Long.MAX_VALUE;
    cache.put(key, entry);
    System.setProperty(Hosts.PROPERTY, "http://127.0.0.1:9");
    try {
      // The fragment's root view is a SwipeRefreshLayout. Refreshing is switched on by hand, as a
      // user pull would, so the test can wait for the fragment to clear it.
      SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.requireView();
      refresh.setRefreshing(true);
      fragment.onRefresh();
      // The banner is shown after the refresh stops.
      await(() -> !refresh.isRefreshing() && activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
      assertNotNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    } finally {
      // Puts the host back on a running server whether or not the assertions pass.
      System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
    }
  }

  @Test
  public void aWarningRowBoundAgainTakesTheNewWarningsColour() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // One yellow warning parsed from JSON. The row is bound, the colour is changed in place, the
    // data is repopulated and the same view is bound again.
    LocationData data = new Gson().fromJson("{\"geo\":{\"geoId\":\"2001\",\"countryCode\":\"NL\"},"
        + "\"meteoWarning\":{\"elements\":[{\"color\":\"yellow\",\"title\":\"Code yellow: wind\"}]}}", LocationData.class);
    LocalWeatherAdapter adapter = new LocalWeatherAdapter(activity, null, data, null, true,
        com.jaldavia.app.ads.Ads.TargetZone.WEERPLAZA_HOME, 0, 0, null, null, null, null, null, false, null, false);
    ListView list = new ListView(activity);
    View row = adapter.getView(0, null, list);
    data.meteoWarning.elements.get(0).color = "red";
    // Rebinding with row as the convert view checks that the adapter updates an existing view
    // instead of keeping its first colour.
    adapter.populateItems(data, null, true, false);
    View warning = adapter.getView(0, row, list).findViewById(R.id.warning);
    assertEquals(0xFFE53935, ((ColorDrawable) warning.getBackground()).getColor());
  }

  @Test
  public void searchSuggestsPlacesForTypedText() throws Exception {
    Robolectric.setupContentProvider(SearchSuggestionProvider.class, "com.jaldavia.app.search");
    // The provider blocks on the request, so it runs off the main thread, as it does for the system.
    FutureTask<Cursor> query = new FutureTask<>(() -> app.getContentResolver().query(
        Uri.parse("content://com.jaldavia.app.search/search_suggest_query/amst"), null, null, null, null));
    new Thread(query).start();
    // isDone turns true once the worker thread's query returns or throws. get then rethrows any
    // failure.
    await(query::isDone);
    Cursor cursor = query.get();
    assertTrue(cursor.moveToFirst());
    assertTrue(cursor.getString(cursor.getColumnIndex("suggest_text_1")).startsWith("Amsterdam"));
    assertEquals("2001", cursor.getString(cursor.getColumnIndex("suggest_intent_data_id")));
  }
}
