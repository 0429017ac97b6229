/*
 * Becoming active scans the enabled providers once. That scan posts the newest last-known fix
 * among them and subscribes this listener to each one. onLocationChanged then replaces the value
 * with every update. onInactive drops all subscriptions, so providers are only registered while an
 * observer is active.
 */
package com.jaldavia.app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.LiveData;

/**
 * The device position from the platform's LocationManager while observed: the last known fix
 * first, then each update from the enabled providers. Observers start it only after the location
 * permission is granted.
 */
public class LocationLiveData extends LiveData<Location> implements LocationListener {
  /**
   * Each provider is asked for updates at most once a minute and only after a move of 100 m.
   */
  private static final long MIN_TIME_MS = 60000L;
  private static final float MIN_DISTANCE_M = 100f;

  private final LocationManager locationManager;

  public LocationLiveData(Context context) {
    locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onActive() {
    Location best = null;
    for (String provider : locationManager.getProviders(true)) {
      Location last = locationManager.getLastKnownLocation(provider);
      // Keeps the fix with the latest timestamp. A provider without a last fix is skipped here but
      // still subscribed below.
      if (last != null && (best == null || last.getTime() > best.getTime())) {
        best = last;
      }
      // Callbacks arrive on the main looper, which setValue in onLocationChanged requires.
      locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
    }
    // With no last fix from any provider, the value stays unset until the first update.
    if (best != null) {
      setValue(best);
    }
  }

  @Override
  protected void onInactive() {
    // One call removes this listener from every provider it was registered with.
    locationManager.removeUpdates(this);
  }

  @Override
  public void onLocationChanged(Location location) {
    setValue(location);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
