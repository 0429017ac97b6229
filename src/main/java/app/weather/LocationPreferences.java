/*
 * Stores three places in the private "locations" SharedPreferences file, each under its own keys:
 * a saved place, a selected place with zoom and a country-or-continent flag, and a fixed place
 * with an on/off flag. Each getter rebuilds a JaldaViaLocation from its keys and returns null when
 * no id was stored. Every instance shares two static fields: the last place given to saveLocation,
 * and LocationData that a Volley request for the selected place fills in later. That request is
 * started by the constructor or by saveSelectedLocation.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Convenience wrapper around SharedPreferences for the "locations" file.
 */
public class LocationPreferences {

    private final Context context;

    private final SharedPreferences prefs;

    /**
     * Shared by all instances; null until a LocationDataRequest answers, then replaced by each
     * later successful response.
     */
    private static LocationData locationData;

    /**
     * Null until saveLocation runs in this process; nothing here reads it back from storage.
     */
    private static JaldaViaLocation currentLocation;

    public LocationPreferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("locations", Context.MODE_PRIVATE);
        // A request starts whenever an instance is built while no LocationData has arrived and a
        // selected place is stored; once a response sets the static field, new instances skip
        // this.
        if (locationData == null) {
            JaldaViaLocation selectedLocation = getSelectedLocation();
            if (selectedLocation != null) {
                fetchLocationData(selectedLocation);
            }
        }
    }

    public static Pair<List<String>, List<String>> getCountryNames() {
        Locale[] locales = Locale.getAvailableLocales();
        List<Locale> localeList = Arrays.asList(locales);

        // Arrays.asList is backed by the array, so the sort reorders it in place. Comparing
        // display names makes both returned lists alphabetical by the names shown in the default
        // locale.
        Collections.sort(localeList, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale, Locale otherLocale) {
                return locale.getDisplayCountry().compareTo(otherLocale.getDisplayCountry());
            }
        });

        List<String> countryNames = new ArrayList<>();
        List<String> countryCodes = new ArrayList<>();

        for (Locale locale : localeList) {
            String country = locale.getDisplayCountry();
            String code = locale.getCountry();

            // Locales without a country give an empty display name and are skipped. When several
            // locales give the same name, only the first in sorted order adds its code. Both lists
            // therefore stay the same length, and index i of one matches index i of the other.
            if (country.trim().length() > 0 && !countryNames.contains(country)) {
                countryNames.add(country);
                countryCodes.add(code);
            }
        }
        return new Pair<List<String>, List<String>> (countryNames, countryCodes);
    }

    public static JaldaViaLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Builds a new instance for each call, which also runs the constructor's fetch check. The
     * parameter hides the static currentLocation field, so the argument, not the stored value, is
     * the fallback.
     */
    public static JaldaViaLocation resolveFixedLocation(Context context, JaldaViaLocation currentLocation) {
        return new LocationPreferences(context).getFixedLocation(currentLocation);
    }

    /**
     * Returns the saved location.
     *
     * @return The saved location, or null if none is stored.
     */
    public static JaldaViaLocation loadSavedLocation(Context context) {
        return new LocationPreferences(context).getSavedLocation();
    }

    public static LocationData getLocationData() {
        return locationData;
    }

    private void fetchLocationData(final JaldaViaLocation jaldaViaLocation) {
        if (jaldaViaLocation.id.equals("current")) {
            return;
        }
        LocationDataRequest request = new LocationDataRequest(jaldaViaLocation.id, new Response.Listener<LocationData>() {
            @Override
            public void onResponse(LocationData response) {
                // Runs later, when Volley delivers the response, after fetchLocationData has
                // returned; until then getLocationData still gives the previous value or null.
                locationData = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        GlobalRequestQueue.get().add(request);
    }


    public JaldaViaLocation getFixedLocation(JaldaViaLocation currentLocation) {
        JaldaViaLocation jaldaViaLocation = new JaldaViaLocation();
        jaldaViaLocation.id = prefs.getString("fixed_geoid", null);
        jaldaViaLocation.name = prefs.getString("fixed_name", null);
        // Coordinates are stored as strings and parsed back; with no stored value they become 0.0,
        // and text that does not parse throws NumberFormatException.
        jaldaViaLocation.latitude = Double.parseDouble(prefs.getString("fixed_lat", "0"));
        jaldaViaLocation.longitude = Double.parseDouble(prefs.getString("fixed_lon", "0"));

        // If location id is null (e.g. first time) then default to current location
        if(jaldaViaLocation.id == null) {
            // With a null argument this yields null when no fixed id is stored;
            // isFixedLocationEnabled and setFixedLocationEnabled pass null to detect exactly that.
            jaldaViaLocation = currentLocation;
        }

        return jaldaViaLocation;
    }

    public JaldaViaLocation getSavedLocation() {
        JaldaViaLocation jaldaViaLocation = new JaldaViaLocation();
        jaldaViaLocation.id = prefs.getString("geoid", null);
        jaldaViaLocation.name = prefs.getString("name", null);
        jaldaViaLocation.latitude = Double.parseDouble(prefs.getString("lat", "0"));
        jaldaViaLocation.longitude = Double.parseDouble(prefs.getString("lon", "0"));
        jaldaViaLocation.countryCode = prefs.getString("cc", null);
        jaldaViaLocation.warningId = prefs.getString("warningId", null);

        // Return null if no location ID has been stored
        if (jaldaViaLocation.id == null) {
            return null;
        }

        return jaldaViaLocation;
    }

    public JaldaViaLocation getSelectedLocation() {
        JaldaViaLocation jaldaViaLocation = new JaldaViaLocation();
        jaldaViaLocation.id = prefs.getString("selected_geoid", null);
        jaldaViaLocation.name = prefs.getString("selected_name", null);
        jaldaViaLocation.latitude = Double.parseDouble(prefs.getString("selected_lat", "0"));
        jaldaViaLocation.longitude = Double.parseDouble(prefs.getString("selected_lon", "0"));
        jaldaViaLocation.countryCode = prefs.getString("selected_country_code", null);
        jaldaViaLocation.zoomLevel = prefs.getFloat("zoom_level", 0);
        jaldaViaLocation.isCountryOrContinent = prefs.getBoolean("is_country_or_continent", false);

        // Return null if no location ID has been stored
        if (jaldaViaLocation.id == null)
            return null;

        return jaldaViaLocation;
    }

    public boolean isFixedLocationEnabled() {
        // getFixedLocation(null) is null only when no fixed id is stored, so the flag counts only
        // while a fixed place exists.
        return prefs.getBoolean("use_fixed_location", false) && getFixedLocation(null) != null;
    }

    public boolean saveFixedLocation(JaldaViaLocation jaldaViaLocation) {
        if (jaldaViaLocation == null) {
            // Null only turns the flag off; the stored fixed_ keys remain, so getFixedLocation
            // still returns that place.
            return setFixedLocationEnabled(false);
        } else {
            // Only name, id and coordinates are written and the flag is left as it was, so saving
            // a fixed place does not enable it.
            return prefs.edit()
                    .putString("fixed_name", jaldaViaLocation.name)
                    .putString("fixed_geoid", jaldaViaLocation.id)
                    .putString("fixed_lat", String.valueOf(jaldaViaLocation.latitude))
                    .putString("fixed_lon", String.valueOf(jaldaViaLocation.longitude))
                    .commit();
        }
    }

    /**
     * Keeps the place as the current location too. commit() writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean saveLocation(JaldaViaLocation jaldaViaLocation) {
        // The static field is set before the write, so it holds the new place even when commit
        // returns false.
        currentLocation = jaldaViaLocation;
        return prefs.edit()
                .putString("name", jaldaViaLocation.name)
                .putString("geoid", jaldaViaLocation.id)
                .putString("lat", String.valueOf(jaldaViaLocation.latitude))
                .putString("lon", String.valueOf(jaldaViaLocation.longitude))
                .putString("cc", jaldaViaLocation.countryCode)
                .putString("warningId", jaldaViaLocation.warningId)
                .commit();
    }

    public boolean saveSelectedLocation(JaldaViaLocation jaldaViaLocation) {
        if (jaldaViaLocation == null) {
            return true;
        }
        // A request is sent only when no data is held or the held data has another id. Example:
        // with data for id "a" held, selecting "a" again sends nothing, while selecting "b" sends
        // one.
        if (locationData == null || (!jaldaViaLocation.id.equals(locationData.geo.geoId))) {
            fetchLocationData(jaldaViaLocation);
        }

        return prefs.edit()
                .putString("selected_name", jaldaViaLocation.name)
                .putString("selected_geoid", jaldaViaLocation.id)
                .putString("selected_lat", String.valueOf(jaldaViaLocation.latitude))
                .putString("selected_lon", String.valueOf(jaldaViaLocation.longitude))
                .putString("selected_country_code", jaldaViaLocation.countryCode)
                .putFloat("zoom_level", jaldaViaLocation.zoomLevel)
                .putBoolean("is_country_or_continent", jaldaViaLocation.isCountryOrContinent)
                .commit();
    }

    /**
     * Enables or disables the use of the fixed location.
     *
     * @param enableFixedLocation Enables the fixed location if true, disables otherwise.
     * @return True if preference is saved, false otherwise.
     */
    public boolean setFixedLocationEnabled(boolean enableFixedLocation) {
        JaldaViaLocation fixedLocation = getFixedLocation(null);
        boolean notNull = fixedLocation != null;
        // Asking to enable with no fixed place stored writes false, since true && false is false,
        // yet the method still returns true when commit succeeds.
        return prefs.edit().putBoolean("use_fixed_location", enableFixedLocation && notNull).commit();
    }
}
