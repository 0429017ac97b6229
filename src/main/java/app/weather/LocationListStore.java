/*
 * A named list of places kept in the "location_lists" preferences as JSON ("my_locations" for the
 * favourites, "splash", "flash" and "warning" for the rain, lightning and warning alerts). Each
 * entry has an enabled flag: an alert list keeps a place but can switch it off.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationListStore {

    private static final Gson GSON = new Gson();

    private static class Entry {
        JaldaViaLocation location;
        boolean enabled;
    }

    private final SharedPreferences prefs;
    private final String listName;
    private final List<Entry> entries;

    public LocationListStore(Context context, String listName) {
        this.prefs = context.getApplicationContext().getSharedPreferences("location_lists", Context.MODE_PRIVATE);
        this.listName = listName;
        List<Entry> stored = GSON.fromJson(prefs.getString(listName, "[]"), new TypeToken<List<Entry>>() {
        }.getType());
        this.entries = stored != null ? stored : new ArrayList<Entry>();
    }

    public List<JaldaViaLocation> getLocations() {
        List<JaldaViaLocation> locations = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            locations.add(entry.location);
        }
        return locations;
    }

    public boolean contains(String id) {
        return find(id) != null;
    }

    public boolean isEnabled(String id) {
        Entry entry = find(id);
        return entry != null && entry.enabled;
    }

    /** Adds the place at the end, enabled; a place already in the list stays as it is. */
    public void add(JaldaViaLocation location) {
        add(location, true);
    }

    public void add(JaldaViaLocation location, boolean enabled) {
        if (contains(location.id)) return;
        Entry entry = new Entry();
        entry.location = location;
        entry.enabled = enabled;
        entries.add(entry);
        save();
    }

    public void remove(String id) {
        Entry entry = find(id);
        if (entry != null) {
            entries.remove(entry);
            save();
        }
    }

    public void setEnabled(String id, boolean enabled) {
        Entry entry = find(id);
        if (entry != null) {
            entry.enabled = enabled;
            save();
        }
    }

    private Entry find(String id) {
        for (Entry entry : entries) {
            if (entry.location.id.equals(id)) return entry;
        }
        return null;
    }

    private void save() {
        prefs.edit().putString(listName, GSON.toJson(entries)).apply();
    }
}
