/*
 * Drives the launcher JaldaViaActivity under Robolectric against a StandInServer. With no region
 * stored, it hands off to the region chooser, which saves a region after a tap or a location fix
 * and then starts the launcher once. With a region stored, the tests check which fragment each
 * bottom tab shows, which activity each drawer item starts, and where a rain notification tap or
 * an extremes deep link leads. The region lives in the default shared preferences under
 * R.string.pref_key_region, so each test sets it before it builds the activity. Answers from
 * background threads are delivered by idling the main looper, in polling loops where timing
 * varies.
 */
package com.jaldavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.intro.WeatherplazaIntroActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.app.views.CurrentAndExtremesActivity;
import com.jaldavia.app.views.EnsemblesActivity;
import com.jaldavia.app.views.RegionCheckerActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashFragment;
import com.jaldavia.app.views.satellite.SatelliteActivity;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;
import com.jaldavia.app.views.webview.AdWebViewFragment;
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

import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;
import app.weather.LocationPreferences;
import app.weather.home.LocationListHost;

/** The main screen (start, tabs, drawer) and the region choice, through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  @Before
  public void setUp() throws Exception {
    // The property is set before the queue is made, because every request in these tests goes
    // through GlobalRequestQueue.
    System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
    GlobalRequestQueue.init(RuntimeEnvironment.getApplication());
  }

  /**
   * commit() writes synchronously, so an activity built on the next line already reads the new
   * region.
   */
  private static void setRegion(String region) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_region), region).commit();
  }

  /**
   * An empty string means no region has been chosen yet; the location test polls on that.
   */
  private static String region() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .getString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_region), "");
  }

  @Test
  public void withoutRegionTheRegionChoiceOpensAndSavesTheRegion() {
    // Only create(): with no region the launcher finishes at once and starts the region chooser,
    // so no later lifecycle step is needed.
    JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class).create().get();
    assertTrue(main.isFinishing());
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(RegionCheckerActivity.class.getName(), next.getComponent().getClassName());

    RegionCheckerActivity checker = Robolectric.buildActivity(RegionCheckerActivity.class, next).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = checker.findViewById(R.id.recycler_view);
    // A RecyclerView has no children until it is measured and laid out, and
    // findViewHolderForAdapterPosition(0) would return null without them; 1080 by 1920 is just a
    // screen-sized box.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    // Tapping the first row opens a confirmation dialog, and its positive button saves the choice.
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The expected region is the first entry of the second list from getCountryNames(),
    // upper-cased, which matches the row tapped at position 0.
    assertEquals(app.weather.LocationPreferences.getCountryNames().second.get(0).toUpperCase(), region());
    assertEquals(JaldaViaActivity.class.getName(), shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theRegionChoiceRelaunchesTheAppOnceWhenTwoLookupsAreInFlight() throws Exception {
    // With both location permissions and GPS enabled, the chooser can take the device's position
    // instead of waiting for a tap.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    RegionCheckerActivity checker = Robolectric.buildActivity(RegionCheckerActivity.class).setup().get();
    // A fix at 52.37, 4.89, which the assertions expect to be saved as region NL.
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.37);
    fix.setLongitude(4.89);
    // The GPS and the passive provider both hand on the fix: two lookups are in flight.
    shadowOf(locations).simulateLocation(fix);
    // Up to 200 rounds of 50 ms, 10 s in all, until some region has been saved.
    for (int i = 0; i < 200 && region().isEmpty(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A further 20 rounds of 50 ms, 1 s, give a second answer time to start the launcher again if
    // it would.
    for (int i = 0; i < 20; i++) {   // time for the other lookup's answer
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("NL", region());
    // Exactly one launcher start is queued: this call consumes it and the next one must return
    // null.
    assertEquals(JaldaViaActivity.class.getName(), shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
    assertEquals(null, shadowOf(checker).getNextStartedActivity());
  }

  /**
   * Builds the launcher for a region, selects each of the first four bottom items in turn and
   * records the fragment class the pager shows, keyed by menu item id. Pages are found by the tag
   * "f" plus the page index, and the pager's current item is asserted to match that index first.
   */
  private static Map<Integer, Class<?>> tabs(String region) {
    setRegion(region);
    JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class).setup().get();
    BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation_view);
    Map<Integer, Class<?>> shown = new HashMap<>();
    Menu menu = bottom.getMenu();
    for (int i = 0; i < 4; i++) {
      bottom.setSelectedItemId(menu.getItem(i).getItemId());
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(i, main.getPager().getCurrentItem());
      Fragment page = main.getSupportFragmentManager().findFragmentByTag("f" + i);
      shown.put(menu.getItem(i).getItemId(), page.getClass());
    }
    // The last item opens the drawer instead of a page (the handler says "not selected").
    assertEquals(false, main.onNavigationItemSelected(menu.getItem(4)));
    // The pager stays on index 3, the last page selected in the loop, because the fifth item opens
    // no page.
    assertEquals(3, main.getPager().getCurrentItem());
    return shown;
  }

  @Test
  public void eachTabShowsItsFragment() {
    // The menu items differ by region, so NL gets a second, fresh build in order to check its news
    // tab.
    Map<Integer, Class<?>> de = tabs("DE");
    assertEquals(LocationListHost.class, de.get(R.id.nav_my_weather));
    assertEquals(GoogleMapsSplashFragment.class, de.get(R.id.nav_splash));
    assertEquals(GoogleMapsFlashFragment.class, de.get(R.id.nav_flash));
    assertEquals(SatelliteFragment.class, de.get(R.id.nav_sun));
    assertEquals(AdWebViewFragment.class, tabs("NL").get(R.id.nav_weather_in_the_news));
  }

  @Test
  public void eachDrawerItemStartsItsScreen() {
    setRegion("NL");
    JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class).setup().get();
    // Expected activity per drawer item id; items missing from this map are still clicked, but not
    // checked.
    Map<Integer, Class<?>> screens = new HashMap<>();
    screens.put(R.id.nav_remove_ads, SubscribeActivity.class);
    screens.put(R.id.nav_current, CurrentAndExtremesActivity.class);
    screens.put(R.id.nav_15_days, EnsemblesActivity.class);
    screens.put(R.id.nav_tutorial, WeatherplazaIntroActivity.class);
    screens.put(R.id.nav_weerplaza_live, NativeAdsWebViewActivity.class);
    screens.put(R.id.nav_world_weather, NativeAdsWebViewActivity.class);
    screens.put(R.id.nav_sun, SatelliteActivity.class);
    screens.put(R.id.nav_flash, GoogleMapsFlashActivity.class);
    screens.put(R.id.nav_settings, SettingsActivity.class);
    Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    int checked = 0;
    // getNextStartedActivity removes what it returns, so each click's intent is read before the
    // next click.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Class<?> screen = screens.get(item.getItemId());
      main.onNavigationItemSelected(item);
      Intent started = shadowOf(main).getNextStartedActivity();
      if (screen != null) {
        // The item title is the failure message, so it names the drawer entry that went wrong.
        assertEquals(item.getTitle().toString(), screen.getName(), started.getComponent().getClassName());
        checked++;
      }
    }
    // At least 8 of the 9 mapped ids must be present in this region's menu, so one of them may be
    // absent.
    assertTrue(checked >= 8);
  }

  @Test
  public void aPlaceFromARainNotificationIsWhatTheRadarShowsOnAColdStart() {
    setRegion("NL");
    new LocationPreferences(RuntimeEnvironment.getApplication())     // the device's place
        .saveLocation(new JaldaViaLocation("2001", "Amsterdam", 52.37, 4.89, "NL", null));
    // A plain start first: the radar shows the saved device place 2001, which the notification
    // must then override.
    JaldaViaActivity plain = Robolectric.buildActivity(JaldaViaActivity.class).setup().get();
    ((BottomNavigationView) plain.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.nav_splash);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("2001", radar(plain).getLocation().id);

    // The messaging service turns a splash-type message for place 2004 into a notification.
    Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
        .addData("type", "splash").addData("geoid", "2004").addData("name", "Utrecht").addData("country", "NL")
        .addData("lat", "52.09").addData("lon", "5.12").addData("title", "Rain soon").build());
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // The saved Intent of the notification's PendingIntent is what a tap delivers; the message
    // above posts the first notification.
    Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    // A new activity built with that intent is the cold start, and it must select the radar tab
    // with 2004 rather than the saved 2001.
    JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class, tap).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.id.nav_splash, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
    assertEquals("2004", radar(main).getLocation().id);
  }

  @Test
  public void anExtremesDeepLinkWithoutSubTypeOpensTheExtremes() {
    setRegion("NL");
    // The link is handled while the launcher starts, and other activities may start before it, so
    // the loop skips queued intents until the extremes screen's intent.
    JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.weerplaza.nl/actueel/extremen"))).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started;
    do {
      started = shadowOf(main).getNextStartedActivity();
    } while (started != null && !CurrentAndExtremesActivity.class.getName().equals(started.getComponent().getClassName()));
    // show_current defaults to true here, so false shows that the link chose the extremes view; a
    // missing sub_type stays null.
    assertEquals(false, started.getBooleanExtra("show_current", true));
    assertEquals(null, started.getStringExtra("sub_type"));
  }

  /**
   * The fragment on the current page, cast to the radar class, so callers must select the radar
   * tab first.
   */
  private static GoogleMapsSplashFragment radar(JaldaViaActivity main) {
    return (GoogleMapsSplashFragment) main.getSupportFragmentManager().findFragmentByTag("f" + main.getPager().getCurrentItem());
  }
}
