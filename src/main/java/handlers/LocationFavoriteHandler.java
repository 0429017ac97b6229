package handlers;

import android.app.Activity;

import com.jaldavia.app.location.JaldaViaLocation;

import app.weather.LocationListStore;

/**
 * Adds a place to and removes it from the stored favourite lists. Adding puts it in "my_locations"
 * and "flash", and disabled in "splash" and "warning". Removing drops it from "my_locations" and
 * "splash" and only disables it in "flash" and "warning", so those keep their entries.
 */
public class LocationFavoriteHandler {
  private final Activity activity;

  public LocationFavoriteHandler(Activity activity) {
    this.activity = activity;
  }

  private LocationListStore store(String listName) {
    return new LocationListStore(activity, listName);
  }

  public void add(JaldaViaLocation location) {
    store("my_locations").add(location);
    store("splash").add(location, false);
    store("warning").add(location, false);
    store("flash").add(location);
  }

  public void remove(JaldaViaLocation location) {
    store("my_locations").remove(location.id);
    store("flash").setEnabled(location.id, false);
    store("warning").setEnabled(location.id, false);
    store("splash").remove(location.id);
  }
}
