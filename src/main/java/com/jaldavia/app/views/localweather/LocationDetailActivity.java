/*
 * Hosts one LocalWeatherFragment for the location named in the launching intent and handles its
 * favorite and location actions. onCreate reads geo_id, name and country_code, then adds the
 * fragment with its initial favorite state taken from the my_locations list. It also puts a custom
 * title with an optional flag into the action bar. Favorite changes from the fragment go to
 * LocationFavoriteHandler and are confirmed with a snackbar.
 */
package com.jaldavia.app.views.localweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.BaseActivity;

import favorites.FavoriteChangeListener;

import app.weather.LocationListStore;

import handlers.LocationFavoriteHandler;

public class LocationDetailActivity extends BaseActivity implements FavoriteChangeListener, LocalWeatherFragment.LocationActionListener {

  private LocationListStore favoriteStore;

  /**
   * Created with the activity as context; every add and remove goes through it.
   */
  private LocationFavoriteHandler locationHandler = new LocationFavoriteHandler(this);

  /**
   * Called by the fragment when its favorite check changes; the message is formatted with the
   * location name and shown over the fragment container.
   */
  @Override
  public void onFavoriteChanged(boolean enableFavorite, JaldaViaLocation location) {
    int msgId;
    View snackbarLocation;

    // The stored lists are edited by the handler (see LocationFavoriteHandler).
    if (!enableFavorite) {
      locationHandler.remove(location);
      msgId = R.string.favorite_removed;
      snackbarLocation = findViewById(R.id.fragment);
    } else {
      locationHandler.add(location);
      msgId = R.string.favorite_added;
      snackbarLocation = findViewById(R.id.fragment);
    }
    Snackbar.make(snackbarLocation, getString(msgId, location.name), Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onLocationAdd(JaldaViaLocation location) {
    this.locationHandler.add(location);
  }

  @Override
  public void onLocationRemove(JaldaViaLocation location) {
    this.locationHandler.remove(location);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_fragment);

    String geoId = getIntent().getStringExtra("geo_id");
    // Without a location id there is nothing to show, so the activity closes before any views are
    // set up.
    if (geoId == null) {
      finish();
      return;
    }

    favoriteStore = new LocationListStore(this, "my_locations");

    boolean showClimateCard = getIntent().getBooleanExtra("show_climate_card", false);

    // On recreation the fragment manager restores the fragment with its arguments, so it is added
    // only once.
    if (savedInstanceState == null) {
      LocalWeatherFragment fragment = LocalWeatherFragment.newInstanceWithFavorite(
        Ads.TargetZone.WEERPLAZA_WERELDWEER,
        true,
        R.string.zone_atf,
        R.string.zone_btf,
        geoId,
        favoriteStore.contains(geoId),
        showClimateCard
      );
      getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
    }

    setTitle(getIntent().getStringExtra("name"));

    TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.detail_title, null, false);
    // Caps the title at half the screen width, for example 540 px on a display 1080 px wide.
    title.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
    title.setText(JaldaViaLocation.getShortenedLocationName(getIntent().getStringExtra("name")));

    // getIdentifier returns 0 for an unknown name, and a missing country code gives vlag_null, so
    // only a flag that exists is set at the title's end.
    int id = getResources().getIdentifier("vlag_" + getIntent().getStringExtra("country_code"), "drawable", getPackageName());
    if (id > 0) {
      title.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }

    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(title);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up button closes this screen rather than navigating to a parent.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  
}
