/*
 * Bootstraps the process-wide services when the app starts and tracks whether any activity is
 * visible. onCreate runs setup in a fixed order: app context and analytics, the process lifecycle
 * observer, the request queue and startup module, a one-off refresh of stored location lists for
 * older installs, ads, a region taken from the SIM card when none is stored, unit preferences, the
 * default event bus and finally a periodic background worker. The foreground flag is written only
 * by the process lifecycle callbacks and read through isInForeground.
 */
package com.jaldavia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.appnexus.opensdk.SDKSettings;
import com.google.android.gms.ads.MobileAds;
import com.jaldavia.app.api.LocationByGeoIdRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.location.notificationwork.NotificationWorker;

import de.greenrobot.event.EventBus;

import app.weather.Analytics;
import app.weather.AppContext;
import app.weather.ConsentSyncManager;
import app.weather.LocationListStore;
import app.weather.Units;

import startup.Startup;
import timber.log.Timber;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class JaldaViaApplication extends MultiDexApplication implements LifecycleObserver, Configuration.Provider {

	/**
	 * False at start; true between the process-wide ON_START and ON_STOP events.
	 */
	private boolean inForeground;

	private void migratePreferences() {

		// Determine previous version
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 comes back when no version is stored, so a fresh install also counts as older than
		// 216.
		int previousVersion = prefs.getInt("version", -1);

		// Stored version 556 skips everything, any value below 216 refreshes three location lists,
		// and values in between do nothing.
		if(previousVersion == 556){
			return;
		}else if (previousVersion < 216){
			refreshLocations("splash");
			refreshLocations("flash");
			refreshLocations("my_locations");
		}
	}

	private void setInForeground(boolean inForeground) {
		Timber.d("app in foreground: " + inForeground);
		this.inForeground = inForeground;
	}

	private void scheduleLocationUpdates() {
    	Constraints constraints = new Constraints.Builder()
		    .setRequiredNetworkType(NetworkType.CONNECTED)
		    .setRequiresBatteryNotLow(true)
		    .build();

		// WorkManager raises periodic intervals below its 15-minute minimum to that minimum, so
		// the 5 minutes here runs no more often than every 15.
		PeriodicWorkRequest notificationUpdate = new PeriodicWorkRequest.Builder(
		    NotificationWorker.class,
			5,TimeUnit.MINUTES)
			    .setConstraints(constraints)
			    .build();

		// KEEP leaves an already scheduled "locationUpdates" job untouched, so calling this on
		// every start does not reset its timer.
		WorkManager.getInstance(this).enqueueUniquePeriodicWork(
			"locationUpdates",
			ExistingPeriodicWorkPolicy.KEEP,notificationUpdate
		);
	}

	/**
	 * Re-fetches each saved location of the named list by id and stores the fresh copy in that
	 * list and in the "warning" list; responses arrive later through the queue, so nothing is
	 * stored before this returns.
	 */
	private void refreshLocations(final String listName){
		final LocationListStore store = new LocationListStore(this,listName);
		final LocationListStore warningsStore = new LocationListStore(this,"warning");

		List<JaldaViaLocation> locations = store.getLocations();
		Response.Listener<LocationByGeoIdRequest.Result> listener = new Response.Listener<LocationByGeoIdRequest.Result>() {
			@Override
			public void onResponse(LocationByGeoIdRequest.Result result) {
				if(result == null) return;
				JaldaViaLocation location = result.toJaldaviaLocation();

				// Remove then add replaces the entry with the same id instead of adding a second
				// one; the warnings list is updated the same way.
				store.remove(location.id);
				store.add(location,false);

				warningsStore.remove(location.id);
				warningsStore.add(location,false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};

		for(JaldaViaLocation jaldaViaLocation: locations){
			// Entries with id "current" are skipped, so only the other saved locations are
			// requested.
			if(jaldaViaLocation.id.equals("current")) continue;
			LocationByGeoIdRequest request = new LocationByGeoIdRequest(jaldaViaLocation.id,listener,errorListener);
			// Needs GlobalRequestQueue.init to have run, which onCreate does before
			// migratePreferences.
			GlobalRequestQueue.get().add(request);
		}
	}

	/**
	 * WorkManager starts on demand with the default configuration (the app has no manifest entry
	 * for its initializer).
	 */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public boolean isInForeground() {
		return inForeground;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * ProcessLifecycleOwner sends ON_STOP for the whole process, shortly after the last activity
	 * stops, not for each activity.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppWentToBackground(){
		setInForeground(false);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppWentToForeground(){
		setInForeground(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs first because later code, such as Ads.initialize, reads AppContext.getContext().
		AppContext.Companion.init(this);

		Analytics.INSTANCE.init(this);

		SDKSettings.useHttps(true);

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// Any failure is rethrown unchecked, so the app stops at startup instead of running
		// without a request queue.
		try {
			GlobalRequestQueue.init(this);
			Startup.init(this);
		} catch (Exception error) {
			throw new RuntimeException(error);
		}

		// Must follow GlobalRequestQueue.init, since refreshLocations queues requests on it.
		this.migratePreferences();

		MobileAds.initialize(this);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		String regionKey = getString(R.string.pref_key_region);

		// Set region from sim card if it hasn't been set already
		if (preferences.getString(regionKey, "").isEmpty()) {
			// getSimCountryIso gives a lower-case code, e.g. "nl", stored as "NL"; with no SIM it
			// can be empty, so an empty region is stored and the check repeats on the next start.
			String country = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
			Timber.d("country according to sim card: %s", country);

			preferences.edit().putString(regionKey, country.toUpperCase()).apply();
		}

		// Missing preferences fall back to celsius and metric distance and wind before being
		// handed to Units.
		String temperatureUnit = preferences.getString("unit_temperature", "celsius");
		String distanceUnit = preferences.getString("unit_distance", "metric");
		String windUnit = preferences.getString("unit_wind", "metric");

		Units.setDistanceUnit(distanceUnit);
		Units.setTemperatureUnit(temperatureUnit);
		Units.setWindUnit(windUnit);

		// installDefaultEventBus throws if EventBus.getDefault() was already called, so this must
		// run before any code registers on or posts to the default bus.
		EventBus.builder()
				.logNoSubscriberMessages(false)
				.sendNoSubscriberEvent(false)
				.installDefaultEventBus();

		VolleyLog.DEBUG = false;
		ConsentSyncManager.INSTANCE.sync();

		scheduleLocationUpdates();
	}

}
