/*
 * An activity base that gets location permission, watches device location, and turns each new fix
 * into a place through a search by latitude and longitude. Fixes flow from LocationLiveData
 * through onLocationChanged, which drops repeats and broadcasts the rest on EventBus. They then go
 * to requestLocation, whose response is saved, pushed to widgets and reported to the subclass
 * through onLocationReady. The last fix survives recreation through saved instance state, and
 * pending lookups are cancelled on pause.
 */
package com.jaldavia.app.views.base;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.Constants;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.appwidget.WidgetUpdater;
import com.jaldavia.app.location.LocationLiveData;
import com.jaldavia.app.location.LocationUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.PermissionUtil;

import java.util.Locale;

import app.weather.LocationListStore;
import app.weather.LocationPreferences;
import de.greenrobot.event.EventBus;
import timber.log.Timber;

public abstract class LocationActivity extends BaseActivity {
  private Location lastLocation;
  private LocationPreferences locationHelper;
  private boolean permissionRequested = false;
  public abstract void onLocationReady();

  private void migrateVersion() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    int version = pref.getInt("version", -1);
    // When no version is stored (-1), this is a first run, so the "splash" and "flash" lists are
    // seeded with CURRENT_LOCATION. Any other stored value is just overwritten, so later runs skip
    // this block.
    if (version != 556) {
      if (version == -1) {
        LocationListStore splashStorage = new LocationListStore(this, "splash");
        LocationListStore flashStorage = new LocationListStore(this, "flash");

        JaldaViaLocation currentLocation = JaldaViaLocation.CURRENT_LOCATION;
        splashStorage.add(currentLocation, false);
        flashStorage.add(currentLocation, false);
      }
      pref.edit().putInt("version", 556).apply();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1000 with any result other than OK closes the activity; code 3000 only sets
    // permissionRequested; all other codes go to the superclass.
    if (requestCode == 1000) {
      if (resultCode != RESULT_OK) {
        finish();
      }
    } else if (requestCode == 3000) {
      permissionRequested = true;
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    migrateVersion();

    locationHelper = new LocationPreferences(this);

    if (locationHelper.getSavedLocation() != null) {
      // A location saved earlier is broadcast at once, so subscribers have a place before a fresh
      // fix arrives.
      EventBus.getDefault().post(locationHelper.getSavedLocation());
    }

    String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    // Checked before the request, so the callback can say whether permission was already held,
    // while the first argument it passes is always true.
    boolean granted = PermissionUtil.hasLocationPermission(this);
    permissionUtils.requestPermissions(perms, false, new PermissionUtil.PermissionCallback() {
      @Override
      public void onGranted() {
        onLocationPermission(true, granted);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Requests made by requestLocation are tagged with this activity, so this drops any lookup
    // still in flight.
    GlobalRequestQueue.get().cancelAll(this);
  }

  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    lastLocation = savedInstanceState.getParcelable("currentLocation");
  }

  @Override
  protected void onResume() {
    super.onResume();
    String forcedLanguage = Constants.DEFAULT_VALUE;
    // When Constants.DEFAULT_VALUE is non-null, the resources' locale is reset to that language on
    // every resume.
    if (forcedLanguage != null) {
      Resources res = getResources();
      DisplayMetrics dm = res.getDisplayMetrics();
      Configuration conf = res.getConfiguration();
      conf.locale = new Locale(forcedLanguage);
      res.updateConfiguration(conf, dm);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Restored in onRestoreInstanceState, so after recreation the first fix matching the old one
    // is still treated as a repeat.
    outState.putParcelable("currentLocation", lastLocation);
  }

  protected void observeLocation() {
    // Each call makes a new LiveData bound to this activity's lifecycle, so observation stops on
    // its own when the activity is destroyed.
    LocationLiveData locationLiveData = new LocationLiveData(this);
    locationLiveData.observe(this, new Observer<Location>() {
      @Override
      public void onChanged(Location location) {
        onLocationChanged(location);
      }
    });
  }

  protected void onLocationPermission(Boolean granted, boolean wasGrantedAlready) {
    if (granted) {
      // The update service is registered and observation starts only when permission is granted;
      // otherwise nothing happens.
      LocationUpdateService.Companion.register(this);
      observeLocation();
    }
  }

  private void onLocationChanged(Location location) {
    Timber.d("onLocationChanged %s", location);
    if (location == null) {
      return;
    }
    // A new fix is kept, posted and looked up; a repeat of the last fix is ignored.
    if (location.equals(lastLocation)) {
      return;
    }
    lastLocation = location;
    EventBus.getDefault().post(location);
    Ads.setLocation(location);
    requestLocation(location);
  }

  private void requestLocation(final Location currentLocation) {
    LocationByLatLonSearchRequest req = new LocationByLatLonSearchRequest(currentLocation,
            new Response.Listener<JaldaViaLocation>() {
              @Override
              public void onResponse(JaldaViaLocation response) {
                // The returned place is given the exact device fix and coordinates, replacing
                // whatever the lookup returned.
                response.location = currentLocation;
                JaldaViaLocation oldLocation = locationHelper.getSelectedLocation();
                response.latitude = currentLocation.getLatitude();
                response.longitude = currentLocation.getLongitude();
                // saveLocation runs only when there was no selected place or the id has changed.
                // The place is still persisted, widgets refreshed and onLocationReady called each
                // time.
                if (oldLocation == null || !response.id.equals(oldLocation.id)) {
                  saveLocation(response);
                }
                locationHelper.saveLocation(response);
                new WidgetUpdater(LocationActivity.this).updateWidgets(new Intent());
                onLocationReady();
              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Timber.e(error);
      }
    });
    req.setMinTtl(7200000L);
    // The tag lets onPause cancel this request through cancelAll(this).
    req.setTag(this);
    GlobalRequestQueue.get().add(req);
  }

  /**
   * Subclasses may override this; by default the new place is broadcast on EventBus.
   */
  protected void saveLocation(JaldaViaLocation location) {
    EventBus.getDefault().post(location);
  }
}
