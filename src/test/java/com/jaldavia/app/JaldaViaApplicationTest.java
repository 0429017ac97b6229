/*
 * Checks what JaldaViaApplication's start leaves behind: one enqueued unique work named
 * locationUpdates, and, for a stored version below the one in the test name, stored places fetched
 * again and units read from the default preferences. The second test seeds the preferences and two
 * place lists, resets the per-process state through TestJaldaViaApplication, runs onCreate again
 * and then polls the main looper until the refetch has landed.
 */
package com.jaldavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.weather.LocationListStore;
import app.weather.Units;

@RunWith(RobolectricTestRunner.class)
public class JaldaViaApplicationTest {
    private final JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSchedulesTheLocationWorker() throws Exception {
        // No onCreate call here, so the work must come from the start Robolectric already ran when
        // it built the Application; get() blocks on the returned future.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("locationUpdates").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void startBelowVersion216RefetchesStoredPlacesAndReadsUnits() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Version 200 sends the start down the upgrade path, and the two unit strings are what
        // Units must report afterwards.
        prefs.edit().putInt("version", 200).putString("unit_wind", "knots").putString("unit_temperature", "fahrenheit").commit();
        LocationListStore favourites = new LocationListStore(app, "my_locations");
        // A place stored under id 2004 with a stale name; it must come back named Utrecht, near
        // latitude 52.09, while the current-location entry stays first.
        favourites.add(new JaldaViaLocation("2004", "Old name", 0, 0, null, null));
        favourites.add(JaldaViaLocation.CURRENT_LOCATION);

        // Clears the process-wide singletons so the second onCreate does not reuse those from the
        // first start.
        TestJaldaViaApplication.resetProcessState();
        app.onCreate();
        // Up to 500 rounds of 10 ms, about 5 s, until the first entry of the warning list is named
        // Utrecht; an empty list counts as not yet done.
        for (int i = 0; i < 500 && !"Utrecht".equals(new LocationListStore(app, "warning").getLocations().isEmpty() ? null
                : new LocationListStore(app, "warning").getLocations().get(0).name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<JaldaViaLocation> stored = new LocationListStore(app, "my_locations").getLocations();
        assertEquals(2, stored.size());
        assertEquals("current", stored.get(0).id);
        assertEquals("Utrecht", stored.get(1).name);
        assertEquals(52.09, stored.get(1).latitude, 0.01);
        assertTrue(new LocationListStore(app, "warning").contains("2004"));
        assertEquals(Units.WindUnit.KNOTS, Units.getWindUnit());
        assertEquals(Units.TemperatureUnit.FAHRENHEIT, Units.temperatureUnit);
    }
}
