/*
 * Main screen of the app: it picks bottom and drawer menus by the saved region and season, hosts
 * one pager page per bottom menu item, and sends notification intents, dynamic links and menu taps
 * to tabs or to separate activities. The order in onCreate matters: the region check comes first,
 * then the views and menus are inflated, then the pager is built from the bottom menu, and only
 * then is the launch intent handled, because that step selects tabs. Intent and deep-link handling
 * share helpers such as onLocationAdd, showFlash and openWeatherPhotos. The pendingWebUrl field
 * hands a deep-link URL to a tab for one read. Subscription and consent callbacks decide whether
 * ads start or the cookie prompt opens.
 */
package com.jaldavia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.consent.LRPrivacyManagerHelper;
import app.databinding.MainDrawerBinding;
import app.gdpr.consent.ConsentManager;
import app.weather.Analytics;
import app.weather.LocationPreferences;
import util.SeasonChecker;
import app.weather.SessionTracker;
import app.weather.home.LocationListHost;
import home.WeatherHomeCallbacks;
import billing.SubscriptionManager;
import billing.SubscriptionState;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import de.greenrobot.event.EventBus;
import timber.log.Timber;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashFragment;
import com.jaldavia.app.intro.WeatherplazaIntroActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.views.satellite.SatelliteActivity;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.splash.GoogleMapsSplashActivity;
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment;
import com.jaldavia.app.views.AskForCookiesActivity;
import com.jaldavia.app.views.CurrentAndExtremesActivity;
import com.jaldavia.app.views.EnsemblesActivity;
import com.jaldavia.app.views.RegionCheckerActivity;
import com.jaldavia.app.views.base.LocationActivity;
import com.jaldavia.app.views.localweather.LocalWeatherFragment;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.splash.SplashFragment;
import com.jaldavia.app.views.splash.SplashHelpActivity;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;
import com.jaldavia.app.views.webview.AdWebViewFragment;
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity;

import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

/**
 * Used both as the bottom bar's and the drawer's item listener, so onNavigationItemSelected tells
 * the two apart by item order rather than by which view sent the event.
 */
public class JaldaViaActivity extends LocationActivity
        implements LocalWeatherFragment.LocationActionListener,
                   SplashFragment.SplashFragmentCallbacks,
                   BottomNavigationView.OnNavigationItemSelectedListener,
                   NavigationView.OnNavigationItemSelectedListener,
                   WeatherHomeCallbacks.Listener,
                   AdWebViewFragment.FragmentCallback,
                   SubscriptionManager.BillingListener {
    /**
     * The pager, bottom bar, drawer and nav view are assigned from the binding in onCreate; they
     * stay null when onCreate hands off to region selection.
     */
    ViewPager2 pager;
    private PagerAdapter2 pagerAdapter;
    BottomNavigationView bottomNav;
    DrawerLayout drawer;
    NavigationView navView;
    /**
     * Region code read once in onCreate; onResume compares it with the stored value to spot a
     * change made elsewhere.
     */
    private String region;
    /**
     * Set by the news deep link just before that tab is selected, and cleared by getPendingUrl on
     * its first read.
     */
    private String pendingWebUrl;
    private SubscriptionManager subscriptionManager;
    private MainDrawerBinding binding;

    /**
     * The bottom menu decides which pages exist, because the pager adapter maps each position to
     * the menu item at that index. Example: a stored region "NL" in winter is lowered to "nl" and
     * gives bottom_navigation_nl_winter; any other region gets bottom_navigation.
     */
    private int getBottomNavMenuId() {
        final boolean isNetherlands = region.toLowerCase().equals("nl");
        if (!isNetherlands) {
            return R.menu.bottom_navigation;
        } else {
            return SeasonChecker.isWinter(Calendar.getInstance()) ? R.menu.bottom_navigation_nl_winter : R.menu.bottom_navigation_nl;
        }
    }

    /**
     * An empty result is the signal onCreate uses to send the user to region selection first.
     */
    private String getSavedRegion() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(getString(R.string.pref_key_region), "");
    }

    /**
     * Drawer menu counterpart of getBottomNavMenuId, with the same region and winter rules.
     */
    private int getNavMenuId() {
        final boolean isNetherlands = region.toLowerCase().equals("nl");
        if (!isNetherlands) {
            return R.menu.nav_menu;
        } else {
            return SeasonChecker.isWinter(Calendar.getInstance()) ? R.menu.nav_menu_nl_winter : R.menu.nav_menu_nl;
        }
    }

    /**
     * Holds the splash-location subscription made in onCreate; cleared in onDestroy so the
     * callback no longer reaches this activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Fallback page for bottom menu items that createFragment does not map.
     */
    public static class PlaceholderFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_placeholder, container, false);
        }
    }

    /**
     * Pages follow the bottom menu, so the same position can hold different fragments depending on
     * which region or season menu was inflated.
     */
    private class PagerAdapter2 extends FragmentStateAdapter {

        public PagerAdapter2(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Looks up the menu item at this position and builds that item's fragment. Example: if
            // index 1 of the inflated menu is nav_splash, page 1 becomes the radar fragment.
            switch (bottomNav.getMenu().getItem(position).getItemId()) {
                case R.id.nav_my_weather: return new LocationListHost();
                case R.id.nav_splash:
                    // The place kept on the intent (a notification's) is the one the new radar page shows
                    Fragment radar = GoogleMapsSplashFragment.newInstance(true);
                    radar.getArguments().putParcelable("location", getIntent().getParcelableExtra("location"));
                    return radar;

                case R.id.nav_flash: return GoogleMapsFlashFragment.newInstance(true);
                case R.id.nav_world_weather:
                    return AdWebViewFragment.newInstance(getString(R.string.worldweather), "https://webapp.weerplaza.nl/wereldweer/", Ads.TargetZone.WEERPLAZA_WERELDWEER);

                case R.id.nav_wintersport:
                    return AdWebViewFragment.newInstance(getString(R.string.wintersport), "https://webapp.weerplaza.nl/wintersport/", Ads.TargetZone.WEERPLAZA_WINTERSPORT);
                case R.id.nav_weather_in_the_news: return AdWebViewFragment.newInstance(getString(R.string.weathernews), "https://webapp.weerplaza.nl/weerinhetnieuws/", Ads.TargetZone.WEERPLAZA_OTHER);

                case R.id.nav_sun:
                    return SatelliteFragment.newInstance(true);
                default:
                    return new PlaceholderFragment();
            }
        }

        /**
         * Same position-to-menu lookup as createFragment, giving the analytics screen name. It
         * returns null for ids without a name, such as nav_wintersport.
         */
        public String getScreenTrackingName(int position) {
            switch (bottomNav.getMenu().getItem(position).getItemId()) {
                case R.id.nav_my_weather: return "home";
                case R.id.nav_splash: return "regenradar";

                case R.id.nav_flash: return "onweerradar";
                case R.id.nav_world_weather:
                    return "wereldweer";
                case R.id.nav_weather_in_the_news: return "nieuws";

                case R.id.nav_sun:
                    return "satelliet";
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            // The page count is fixed at five, independent of the inflated menu.
            return 5;
        }
    }

    /**
     * Kept across recreation under the "title" key by onSaveInstanceState and restoreSavedTitle.
     */
    private int savedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else so the saved title is back even when onCreate later returns
        // early.
        restoreSavedTitle(savedInstanceState);

        // Tags crash reports with the region; the default "unknown" here differs from
        // getSavedRegion's empty default. Any failure is recorded rather than allowed to stop
        // startup.
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String region = preferences.getString(getString(R.string.pref_key_region), "unknown");
            FirebaseCrashlytics.getInstance().setCustomKey("region", region);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Registration and the dynamic-link lookup come before the region check, so they run even
        // when this launch hands off to region selection.
        FCMMessagingService.register(this);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A null result means the intent carried no dynamic link; a link without a
                        // URI is also ignored.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            Timber.d("getDynamicLink:onSuccess: %s", deepLink);
                            if (deepLink == null) {
                                return;
                            }

                            handleDeepLink(deepLink);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception ex) {
                        Timber.w(ex, "getDynamicLink:onFailure");
                    }
                });

        region = getSavedRegion();
        // With no stored region, region selection opens and this activity finishes before any view
        // is inflated, so the view fields stay null.
        if (region.isEmpty()) {
            startActivity(new Intent(this, RegionCheckerActivity.class));
            finish();
            return;
        }

        binding = MainDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        pager = binding.pager;
        bottomNav = binding.bottomNavigationView;
        drawer = binding.drawerLayout;
        navView = binding.navigationView;
        // The bottom menu has to be inflated before setupViewPager, because the adapter reads its
        // items to build pages.
        bottomNav.inflateMenu(getBottomNavMenuId());

        bottomNav.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        // Converts 38 dp to pixels for the current screen. Example: at density 2.0 this is 76 px.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, getResources().getDisplayMetrics());
        setIconSize(bottomNav, iconSize);
        bottomNav.setOnNavigationItemSelectedListener(this);
        setupViewPager();

        // Load the last selected location
        JaldaViaLocation selectedLocation = LocationPreferences.loadSavedLocation(this);
        if (selectedLocation != null) {
            EventBus.getDefault().post(selectedLocation);
        }

        navView.setNavigationItemSelectedListener(this);
        navView.setItemIconTintList(null);
        navView.inflateMenu(getNavMenuId());

        // Handled after both menus exist, since intent actions select bottom tabs through
        // onLocationAdd and showFlash.
        handleIntent(getIntent());

        disposables.add(
                BusKt.getSplashLocationPublisher().subscribe(new Consumer<JaldaViaLocation>() {
                    @Override
                    public void accept(JaldaViaLocation jaldaViaLocation) {
                        onLocationAdd(null);
                    }
                })
        );
    }

    @Override
    protected void onDestroy() {
        // Releases ads and drops the splash subscription before the activity is torn down.
        Ads.release(null);
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Restores the saved title.
     *
     * @param savedInstanceState the state bundle to restore <code>savedTitle</code> from
     */
    private void restoreSavedTitle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        savedTitle = savedInstanceState.getInt("title");
    }

    /**
     * Event-bus handler for Location events; it only writes a debug log.
     */
    public void onEvent(Location ev) {
        Log.d("JaldaViaActivity", "Got location event");
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer actions are items with order 0 other than nav_my_weather: they open their screen and
     * then close the drawer. Any other item is a bottom tab whose order is used as the pager
     * index.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getOrder() == 0 && item.getItemId() != R.id.nav_my_weather) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.nav_remove_ads:
                    // Each case launches a separate screen, so the pager's current page stays as
                    // it was.
                    startActivity(new Intent(this, SubscribeActivity.class));
                    break;

                case R.id.nav_current:
                    startActivity(new Intent(this, CurrentAndExtremesActivity.class));
                    break;

                case R.id.nav_15_days:
                    startActivity(new Intent(this, EnsemblesActivity.class));
                    break;

                case R.id.nav_tutorial:
                    startActivity(new Intent(this, WeatherplazaIntroActivity.class));
                    break;

                case R.id.nav_weerplaza_live: {
                    openWeatherPhotos();
                    break;
                }

                case R.id.nav_wintersport:
                    // Opens the web page in a new activity, not as a pager tab, carrying the ad
                    // zone as a Parcelable extra.
                    intent = new Intent(this, NativeAdsWebViewActivity.class)
                            .putExtra("title", getString(R.string.wintersport))
                            .putExtra("url", "https://webapp.weerplaza.nl/wintersport/")
                            .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_WINTERSPORT);

                    startActivity(intent);
                    break;

                case R.id.nav_world_weather:
                    intent = new Intent(this, NativeAdsWebViewActivity.class)
                            .putExtra("title", getString(R.string.worldweather))
                            .putExtra("url", "https://webapp.weerplaza.nl/wereldweer/")
                            .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_WERELDWEER);

                    startActivity(intent);
                    break;

                case R.id.nav_sun:
                    // The satellite and lightning screens get the stored selected location as
                    // their starting place.
                    startActivity(new Intent(this, SatelliteActivity.class)
                        .putExtra("location", new LocationPreferences(this).getSelectedLocation())
                    );
                    break;

                case R.id.nav_flash:
                    startActivity(new Intent(this, GoogleMapsFlashActivity.class)
                            .putExtra("location", new LocationPreferences(this).getSelectedLocation())
                    );
                    break;

                case R.id.nav_feedback:
                    SessionTracker.sendFeedback(this);
                    break;

                case R.id.nav_settings:
                    startActivity(new Intent(this, SettingsActivity.class));
                    break;

                case R.id.nav_gdpr:
                    // Only asks the consent manager to check consent again; no screen is started
                    // here.
                    ConsentManager.INSTANCE.requestConsentCheck();
                    break;

                default:
                    // Any drawer id without a case only shows a short toast.
                    Toast.makeText(this, "Not yet implemented", Toast.LENGTH_SHORT).show();
            }
            drawer.closeDrawer(GravityCompat.END);
            return true;
        }

        // Bottom tab order doubles as the pager position. Example: an item with order 2 sets page
        // 2 and logs the screen name of menu index 2.
        final int selectedItem = item.getOrder();

        // same tab was already selected
        if (selectedItem == pager.getCurrentItem()) {
            // Re-tapping the current tab is consumed without reloading or tracking it again.
            return true;
        }

        // the last bottom item opens the drawer nav
        final int navUnattachedItem = 4;
        if (selectedItem == navUnattachedItem) {
            drawer.openDrawer(GravityCompat.END);
            return false;
        }

        // Switches with smoothScroll false, so the page changes at once with no animation.
        pager.setCurrentItem(selectedItem, false);
        trackScreen(pagerAdapter.getScreenTrackingName(selectedItem));

        return true;
    }

    /**
     * Looks the pager up again through the view tree instead of returning the pager field.
     */
    public ViewPager2 getPager() {
        return findViewById(R.id.pager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Turns notification actions and URL extras into navigation. Intents with no action do
     * nothing, and so do those reopened from recents, so an old notification is not replayed.
     */
    private void handleIntent(Intent intent) {
        /*
         * Do not handle an intent that is relaunched from the history.
         */
        if (intent == null || intent.getAction() == null
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }

        final String action = intent.getAction();
        // Any intent may carry a location and a flash; each is read once here, and the flash is
        // used only by FLASH_ALARM.
        final JaldaViaLocation location = intent.getParcelableExtra("location");
        final Flash selectedFlashLocation = (Flash) intent.getSerializableExtra("flash_location");

        // Keep the location on the activity's intent and store it as the selected location
        if (location != null) {
            // Copying the location onto the activity's own intent lets a radar page created later
            // read it in createFragment.
            getIntent().putExtra("location", location);
            final LocationPreferences locationPreferences = new LocationPreferences(this);
            locationPreferences.saveSelectedLocation(location);
        }

        /*
         * Open the targeted screen
         */
        String url;
        switch (action) {
            // Radar alarms select the radar tab, or open the radar activity when the menu has no
            // radar tab.
            case "com.jaldavia.app.SPLASH_ALARM":
                onLocationAdd(location);
                return;

            case "com.jaldavia.app.FLASH_ALARM":
                showFlash(location, selectedFlashLocation);
                return;

            // when user has clicked the url-action in a message notification
            case "com.jaldavia.app.MESSAGE_ALARM":
                // An empty or blank url falls back to a plain dialog with the notification's title
                // and message; a missing title or message just leaves that part unset.
                url = intent.getStringExtra("url");
                if (url == null || url.trim().isEmpty()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    final String title = intent.getStringExtra("title");
                    final String message = intent.getStringExtra("message");

                    if (title != null) {
                        builder.setTitle(title);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    builder
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }
                if (!url.startsWith("http")) {
                    url = "https://" + url;
                }
                break;

            default:
                // For any other action only a url extra leads anywhere; without one the intent is
                // ignored.
                url = intent.getStringExtra("url");
                if (url == null) {
                    return;
                }
        }

        // Both the message branch and the default branch end here, opening the url with the
        // intent's title.
        final Intent webIntent = new Intent(this, NativeAdsWebViewActivity.class)
                .putExtra("title", intent.getStringExtra("title"))
                .putExtra("url", url);

        startActivity(webIntent);
    }

    private void trackScreen(String screen) {
        Analytics.INSTANCE.logScreen(this, screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // relaunch the app when the saved region no longer matches
        if (!region.equals(getSavedRegion())) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        PushNotificationsService.start(this);

        // The listener added here is removed in onStop, so billing callbacks arrive only while the
        // activity is started.
        subscriptionManager = SubscriptionManager.Companion.getInstance(this);
        subscriptionManager.addListener(this, null);

        // Tracks the page that is visible again on each start, but only once the pager has an
        // adapter.
        if (pager.getAdapter() != null) {
            trackScreen(pagerAdapter.getScreenTrackingName(pager.getCurrentItem()));
        }
    }

    @Override
    protected void onStop() {
        subscriptionManager.removeListener(this);
        super.onStop();
    }

    @Override
    public void onLocationReady() {
        // Asks the adapter to rebind position 0, the first bottom item, so it picks up the new
        // location.
        Timber.d("onLocationChanged");
        if (pagerAdapter != null) {
            pagerAdapter.notifyItemChanged(0);
        }
    }

    @Override
    protected void onLocationPermission(Boolean allowed, boolean wasGrantedAlready) {
        // Only a grant given just now (not one held before) rebuilds the pager. Dropping the
        // adapter first makes setupViewPager build a new one, so every page is created again.
        if (!wasGrantedAlready && allowed && pager != null) {
            pagerAdapter = null;
            setupViewPager();
        }

        super.onLocationPermission(allowed, wasGrantedAlready);
    }

    private void setupViewPager() {
        Timber.d("setupViewPager");

        // An existing adapter is reused; onLocationPermission clears it when a new one is needed.
        if(pagerAdapter == null) {
            pagerAdapter = new PagerAdapter2(this);
        }

        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so tab switches need not
        // recreate them.
        pager.setOffscreenPageLimit(3);

        /*
         * Disable touch events to scroll through the pager
         * by swipe event.
         */
        pager.setUserInputEnabled(false);
    }

    /**
     * Static helper called from onCreate with the pixel size worked out there.
     */
    static void setIconSize(BottomNavigationView view, int iconSize) {
        view.setItemIconSize(iconSize);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", savedTitle);
    }

    @Override
    public void refresh() {
        // Nothing happens until the pager has an adapter; otherwise location observing restarts
        // and page 0 rebinds.
        final RecyclerView.Adapter adapter = pager.getAdapter();
        if (adapter != null) {
            observeLocation();

            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onLocationAdd(JaldaViaLocation location) {
        if(bottomNav.getMenu().findItem(R.id.nav_splash) != null) {
            bottomNav.setSelectedItemId(R.id.nav_splash);
            // The radar tab shows the place given; the publisher's echo comes back with null.
            if (location != null) {
                BusKt.showSplashLocation(location);
            }
        } else {
            startActivity(new Intent(this, GoogleMapsSplashActivity.class)
                    .putExtra("location", location != null ? location : new LocationPreferences(this).getSelectedLocation()));
        }
    }

    /**
     * When the menu has a lightning tab it is just selected and both arguments go unused;
     * otherwise the lightning activity opens with the stored selected location and the chosen
     * flash.
     */
    public void showFlash(JaldaViaLocation location, Flash selectedFlash) {
        if(bottomNav.getMenu().findItem(R.id.nav_flash) != null) {
            bottomNav.setSelectedItemId(R.id.nav_flash);
        } else {
            startActivity(new Intent(this, GoogleMapsFlashActivity.class)
                    .putExtra("location", new LocationPreferences(this).getSelectedLocation())
                    .putExtra("flash_location", selectedFlash)
            );
        }
    }

    @Override
    public void onLocationRemove(JaldaViaLocation location) {
        showFlash(location, null);
    }

    @Override
    public void openHelp() {
        startActivity(new Intent(this, SplashHelpActivity.class));
    }

    @Override
    public String getPendingUrl() {
        final String aUrl = pendingWebUrl;
        pendingWebUrl = null;
        return aUrl;
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {

    }

    @Override
    public void onSubscriptionStateChanged(@NonNull SubscriptionState state) {
        // Only the FREE_USER state does anything here; the ad or cookie step waits until the
        // consent manager is ready.
        if (state == SubscriptionState.FREE_USER) {
            // free users: set up ads (or ask for cookies) once consent handling is ready
            ConsentManager.INSTANCE.runWhenReady(this, this::showAdsOrCookies);
        }
    }

    /**
     * Links are accepted for the app's web domain or any subdomain of it; other hosts and links
     * without a path are recorded as crash-report exceptions and dropped. The first path segment
     * chooses the target.
     */
    protected void handleDeepLink(Uri deepLink) {
        final String host = deepLink.getHost();
        if (host == null || !(host.equals("weerplaza.nl") || host.endsWith(".weerplaza.nl"))) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("received deeplink which app doesn't handle! => " + deepLink.toString()));
            return;
        }

        final List<String> path = deepLink.getPathSegments();
        if (path.size() == 0) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("received deeplink without path! => " + deepLink.toString()));
            return;
        }

        final String id = path.get(0);

        switch (id) {
            case "weerinhetnieuws":
                // Moves the link from the www host to the web-app host and keeps it for the news
                // tab, which is then selected and reads it through getPendingUrl.
                pendingWebUrl = deepLink.toString().replace("https://www.", "https://webapp.");
                bottomNav.setSelectedItemId(R.id.nav_weather_in_the_news);
                break;

            case "actueel":
                final Intent actueelIntent;
                // A second segment "extremen" opens extremes with the third segment as sub type.
                // Example: /actueel/extremen/x gives show_current false and sub_type "x", while
                // /actueel/x gives show_current true and sub_type "x".
                if (path.size() > 1 && path.get(1).equals("extremen")) {
                    /*
                     * extremes
                     */
                    actueelIntent = new Intent(this, CurrentAndExtremesActivity.class)
                            .putExtra("show_current", false)
                            .putExtra("sub_type", path.size() > 2 ? path.get(2) : null);
                } else {
                    /*
                     * current
                     */
                    actueelIntent = new Intent(this, CurrentAndExtremesActivity.class)
                            .putExtra("show_current", true)
                            .putExtra("sub_type", path.size() > 1 ? path.get(1) : null);
                }

                startActivity(actueelIntent);
                break;

            case "weerfoto":
                openWeatherPhotos();
                break;

            case "regenradar":
                // With a country segment the radar opens on that country after two network
                // lookups; without one it opens the radar with no given location.
                if (path.size() > 1) {
                    loadCountryLocation(path.get(1));
                } else {
                    onLocationAdd(null);
                }
                break;

            case "15daagse":
                // Passes the link's "type" and "r" query values, which may be null when they are
                // missing.
                startActivity(new Intent(JaldaViaActivity.this, EnsemblesActivity.class)
                        .putExtra("selected_ensemble", deepLink.getQueryParameter("type"))
                        .putExtra("selected_region", deepLink.getQueryParameter("r")));
                break;

            default:
                // Unknown paths still open in the web view, and are also recorded as crash-report
                // exceptions.
                startActivity(new Intent(this, NativeAdsWebViewActivity.class)
                        .putExtra("title", getString(R.string.app_name))
                        .putExtra("url", deepLink.toString()));

                Exception error = new Exception("Unhandled deeplink => " + deepLink.toString());
                FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Shared by the drawer item and the photo deep link.
     */
    protected void openWeatherPhotos() {
        startActivity(new Intent(JaldaViaActivity.this, NativeAdsWebViewActivity.class)
                .putExtra("title", getString(R.string.weerplaza_live))
                .putExtra("url", "https://webapp.weerplaza.nl/weerfoto/")
                .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_OTHER));
    }

    /**
     * First step of a chained lookup: country to coordinates, then coordinates to a location, then
     * the radar screen. A failure at either request is recorded through the same listener.
     */
    private void loadCountryLocation(String country) {
        final Response.ErrorListener errorListener = error -> logSplashError(country, error);

        GlobalRequestQueue.get().add(new latLongForCountryRequest(
                country,
                response -> requestLocationForLatLong(errorListener, response),
                errorListener
        ));
    }

    /**
     * Second request of the chain, keeping the first response so its zoom and name can be applied
     * afterwards.
     */
    private void requestLocationForLatLong(Response.ErrorListener errorListener, LatLongResponse response) {
        GlobalRequestQueue.get().add(new LocationByLatLonSearchRequest(
                response.latitude,
                response.longitude,
                jaldaViaLocation -> openSplashForLocation(response, jaldaViaLocation),
                errorListener
        ));
    }

    private void openSplashForLocation(LatLongResponse response, JaldaViaLocation jaldaViaLocation) {
        // Zooms out one step from the country's suggested level, so 6 becomes 5, and replaces the
        // found place's name with the country name.
        jaldaViaLocation.zoomLevel = response.zoomLevel - 1;
        jaldaViaLocation.name = response.name;
        jaldaViaLocation.isCountryOrContinent = true;

        startActivity(new Intent(JaldaViaActivity.this, GoogleMapsSplashActivity.class)
                .putExtra("location", jaldaViaLocation));
    }

    /**
     * Records only the country in the exception; the Volley error itself goes unused.
     */
    private static void logSplashError(String country, VolleyError error) {
        FirebaseCrashlytics.getInstance().recordException(new Exception("error showing splash from deeplink for country => " + country));
    }

    /**
     * Returns Unit so the method reference fits the Kotlin callback that
     * ConsentManager.runWhenReady takes. If a consent prompt is due, the cookie screen opens;
     * otherwise ads start with the privacy audit id.
     */
    private Unit showAdsOrCookies() {
        if (ConsentManager.INSTANCE.shouldShowConsentPrompt()) {
            startActivity(new Intent(JaldaViaActivity.this, AskForCookiesActivity.class));
        } else {
            Ads.initialize(LRPrivacyManagerHelper.INSTANCE.getAuditId());
        }
        return Unit.INSTANCE;

    }

}
