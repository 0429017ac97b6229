/*
 * Shows the weather for one location as a refreshable list, built from three chained network
 * requests. fetchLocation loads the location by geoId. Its success calls fetchMeteoBlock, and that
 * success calls requestAds, which either asks for ad data or goes straight to renderLocation, so
 * every path ends in renderLocation. The first render creates the adapter and later renders refill
 * it in place. onResume registers with the subscription manager, onPause unregisters and cancels
 * requests tagged with this fragment, and a subscription change reloads through onRefresh.
 */
package com.jaldavia.app.views.localweather;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.JaldaViaActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.MeteoBlockRequest;
import com.jaldavia.app.api.WeatherDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.MeteoBlockResponse;
import com.jaldavia.app.views.base.BaseListFragment;

import billing.SubscriptionManager;
import billing.SubscriptionState;

import app.weather.home.LocationListHost;

import timber.log.Timber;

import favorites.FavoriteChangeListener;

import java.util.HashMap;
import java.util.Map;

public class LocalWeatherFragment extends BaseListFragment implements
        LocalWeatherAdapter.FavoriteListener, LocalWeatherAdapter.LocationActionListener, SubscriptionManager.BillingListener {

  /**
   * The host activity must implement this, because the splash and flash clicks cast getActivity()
   * to this type.
   */
  public interface LocationActionListener {
    void onLocationAdd(JaldaViaLocation location);
    void onLocationRemove(JaldaViaLocation location);
  }

  /**
   * Set from the arguments or by loadLocation, but onRefresh reloads locationId, not this field.
   */
  String geoId;
  /**
   * Obtained in onResume, or lazily in requestAds when a reply arrives first; renderLocation reads
   * hasAds() from it.
   */
  SubscriptionManager adsManager;
  LocalWeatherAdapter adapter;

  /**
   * Zone ids from the arguments, passed unchanged to the adapter; the detail screen passes string
   * resource ids here.
   */
  int atfZone;
  int btfZone;

  /**
   * Boxed, so it stays null when the fragment is built by newInstance, which sets no favorite
   * argument; it reaches the adapter as is.
   */
  Boolean favorite;

  Ads.TargetZone targetZone;
  boolean showSplashFlash;
  private ViewPager2 viewPager;

  private boolean showClimateCard;

  /**
   * The last geoId handed to fetchLocation, stored even when null, so a refresh before any fetch
   * requests nothing.
   */
  private String locationId;
  private JaldaViaLocation currentLocation;

  private void applyAdsResponse(LocationData data, MeteoBlockResponse response, Map<String, String> adsResponse) {
    renderLocation(data, response, adsResponse);
  }

  /**
   * A failed ad lookup still renders, with an empty map, while an ad-free subscription gets null
   * from requestAds, so the two cases reach renderLocation as different values.
   */
  private void applyAdsFailure(LocationData data, MeteoBlockResponse response, VolleyError error) {
    renderLocation(data, response, new HashMap<>());
  }

  /**
   * Third step of the chain. The manager may not exist yet if this reply arrives before onResume,
   * and if the fragment is also detached, nothing is rendered.
   */
  private void requestAds(final LocationData data, final MeteoBlockResponse response) {
    if (adsManager == null) {
      if (getActivity() == null) { return; }
      adsManager = SubscriptionManager.Companion.getInstance(getActivity());
    }

    if (adsManager.hasAds()) {
      Timber.d("REQUESTING ADS FOR %s", data.geo.geoId);

      // Ads are requested for the same geoId, and both outcomes keep the loaded location and meteo
      // block for rendering.
      WeatherDataRequest request = new WeatherDataRequest(
            data.geo.geoId,
              (Map<String, String> adsResponse) -> applyAdsResponse(data, response, adsResponse),
            (VolleyError err) -> applyAdsFailure(data, response, err)

    );
      GlobalRequestQueue.get().add(request);
    } else {
      renderLocation(data, response, null);
    }
  }

  /**
   * Second step: every location that loads fetches its meteo block before anything is shown.
   */
  private void fetchMeteoBlock(LocationData data) {
    MeteoBlockRequest meteoBlockRequest = new MeteoBlockRequest(
            (MeteoBlockResponse response) -> requestAds(data, response),
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                // A failed meteo block request shows the no-data banner, as a failed location
                // request does. The request is not cancelled on pause, so it may fail after the
                // fragment has left its activity.
                Log.e("LocalWeatherFragment", "Error fetching meteo block", volleyError);
                if (getActivity() == null) { return; }
                renderLocation(null, null, null);
              }
            });
    GlobalRequestQueue.get().add(meteoBlockRequest);
  }
  
  /**
   * readArguments reads these keys back in onCreate, so the names must match there; the bundle
   * survives recreation, unlike the fields.
   */
  public static LocalWeatherFragment newInstance(@NonNull Ads.TargetZone targetZone, boolean showSplashFlash, int atfZone, int btfZone, String geoId) {
    Bundle args = new Bundle();
    args.putSerializable( "targetZone", targetZone);
    args.putBoolean("showSplashFlash", showSplashFlash);
    args.putInt("atfZone", atfZone);
    args.putInt("btfZone", btfZone);
    args.putString("geoId", geoId);
    LocalWeatherFragment fragment = new LocalWeatherFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Same as newInstance, plus the favorite flag and whether the climate card is shown.
   */
  public static LocalWeatherFragment newInstanceWithFavorite(
      @NonNull Ads.TargetZone targetZone,
      boolean showSplashFlash,
      int atfZone,
      int btfZone,
      String geoId,
      boolean favorite,
      boolean showClimateCard) {

    Bundle args = new Bundle();
    args.putSerializable("targetZone", targetZone);
    args.putBoolean("showSplashFlash", showSplashFlash);
    args.putInt("atfZone", atfZone);
    args.putInt("btfZone", btfZone);
    args.putString("geoId", geoId);
    args.putBoolean("favorite", favorite);
    args.putBoolean("show_climate_card", showClimateCard);

    LocalWeatherFragment fragment = new LocalWeatherFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onFavoriteClicked(boolean enableFavorite) {
  }

  @Override
  public void onFavoriteChecked(boolean enableFavorite) {
    // The host must implement FavoriteChangeListener; currentLocation is the location from the
    // last successful render.
    FavoriteChangeListener listener = (FavoriteChangeListener) getActivity();
    listener.onFavoriteChanged(enableFavorite, currentLocation);
  }

  @Override
  public void onSubscriptionStateChanged(SubscriptionState subscriptionState) {
    // A subscription change can switch ads on or off, so the whole chain runs again for the
    // current location.
    onRefresh();
  }

  private void renderLocation(LocationData data, MeteoBlockResponse meteoBlockResponse, Map<String, String> adsResponse) {
    refreshLayout.setRefreshing(false);

    if (data == null) {
      showBanner(R.drawable.ic_warning_message, getString(R.string.widget_no_data), 0, true);
      // Rows already shown stay; a first load gets an empty list in place of the spinner.
      if (adapter == null) {
        setListAdapter(new ArrayAdapter<String>(getContext(), 0));
      }
      return;
    }

    // Kept so that favorite changes coming from the adapter refer to this location.
    currentLocation = new JaldaViaLocation(data.geo);
    boolean adTarget = adsManager.hasAds();

    Timber.d("setLocationData");
    // The first successful render builds the adapter with all its state, including the ad
    // response; later renders only refill it and do not pass adsResponse again.
    if (adapter == null) {
      FragmentActivity activity = getActivity();
      if (activity == null) { return; }

      adapter = new LocalWeatherAdapter(
              activity,
              null,
              data,
              meteoBlockResponse,
              showSplashFlash,
              targetZone,
              atfZone,
              btfZone,
              favorite,
              this,
              this,
              refreshLayout,
              viewPager,
              adTarget,
              adsResponse,
              showClimateCard);
      adapter.setAdTarget(adState);
      setListAdapter(adapter);

    } else {
      adapter.populateItems(data, meteoBlockResponse, showSplashFlash, adTarget);
      // After the data changes, a parent that implements LocationListHost is told to refresh its
      // list.
      Fragment pager = getParentFragment();

      if (pager != null && pager instanceof LocationListHost) {
        ((LocationListHost) pager).refreshList();
      }
    }
  }

  private void fetchLocation(String geoId) {
    Timber.d("fetch location for id %s", geoId);
    this.locationId = geoId;
    if (geoId == null) {
      return;
    }
    Request<LocationData> request = new LocationDataRequest(
            geoId,
            (LocationData data) -> fetchMeteoBlock(data),
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                Log.e("LocalWeatherFragment", "Error fetching location data", volleyError);
                renderLocation(null, null, null);
              }
            }
    );
    
    // The tag lets onPause cancel this request with cancelAll(this); the meteo block and ad
    // requests carry no tag.
    request.setTag(this);
    GlobalRequestQueue.get().add(request);
  }

  /**
   * Points the fragment at another location and starts the chain; if an adapter already exists,
   * the list updates in place.
   */
  public void loadLocation(String location) {
    this.geoId = location;
    fetchLocation(location);
  }

  /**
   * Both clicks are forwarded to the host: flash removes the location and splash adds it.
   */
  @Override
  public void onFlashClick(JaldaViaLocation location) {
    ((LocationActionListener)getActivity()).onLocationRemove(location);
  }

  @Override
  public void onSplashClick(JaldaViaLocation location) {
    ((LocationActionListener)getActivity()).onLocationAdd(location);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // The pager is taken only from a JaldaViaActivity host. Otherwise it stays null when handed
    // to the adapter.
    if (context instanceof JaldaViaActivity) {
      JaldaViaActivity activity = (JaldaViaActivity) context;
      viewPager = activity.getPager();
    }
    super.onAttach(context);
  }

  /**
   * Arguments must be read first because geoId comes from them; the fetch starts before any view
   * exists, and its reply may arrive before onResume.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readArguments();
    if (geoId != null) {
      fetchLocation(geoId);
    } else {
      Timber.w("Not fetching location. savedInstanceState == %s mGeoId == %s", savedInstanceState, geoId);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with addListener in onResume, so a subscription change while paused triggers no
    // refresh.
    adsManager.removeListener(this);
    GlobalRequestQueue.get().cancelAll(this);
  }

  @Override
  public void onRefresh() {
    Timber.d("onRefresh called for location %s", locationId);
    fetchLocation(locationId);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Fetched on every resume, so requestAds and renderLocation find it after the first resume.
    adsManager = SubscriptionManager.Companion.getInstance(getActivity());
    adsManager.addListener(this, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  /**
   * Every key is optional except targetZone, which is read unconditionally and becomes null if
   * absent; missing keys keep the field defaults, so favorite stays null and showClimateCard stays
   * false.
   */
  void readArguments() {
    Bundle args = getArguments();
    if (args == null) { return; }
    if (args.containsKey("atfZone")) {
      this.atfZone = args.getInt("atfZone");
    }
    if (args.containsKey("btfZone")) {
      this.btfZone = args.getInt("btfZone");
    }
    if (args.containsKey("favorite")) {
      this.favorite = args.getBoolean("favorite");
    }
    if (args.containsKey("geoId")) {
      this.geoId = args.getString("geoId");
    }
    if (args.containsKey("showSplashFlash")) {
      this.showSplashFlash = args.getBoolean("showSplashFlash");
    }
    if (args.containsKey("show_climate_card")) {
      this.showClimateCard = args.getBoolean("show_climate_card", false);
    }
    this.targetZone = (Ads.TargetZone) args.getSerializable("targetZone");
  }
}
