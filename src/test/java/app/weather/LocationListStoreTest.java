/*
 * Checks that LocationListStore keeps each named list, its order and the enabled flag of each
 * location in storage, apart from other lists. It checks this by rereading the lists through new
 * instances.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jaldavia.app.location.JaldaViaLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationListStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsKeepTheirPlacesAndFlagsApart() {
        JaldaViaLocation utrecht = new JaldaViaLocation("2004", "Utrecht", 52.09, 5.12, "NL", "NL-utrecht");
        JaldaViaLocation berlin = new JaldaViaLocation("2201", "Berlin", 52.52, 13.4, "DE", null);
        LocationListStore favourites = new LocationListStore(context, "my_locations");
        favourites.add(utrecht);
        favourites.add(berlin, false);
        // A second location with Utrecht's id 2004 is expected to be ignored: the list stays at
        // two entries and keeps the first name.
        favourites.add(new JaldaViaLocation("2004", "Utrecht again", 0, 0, null, null));
        // The flash list gets Berlin on its own; the removal from my_locations below must not
        // touch it.
        new LocationListStore(context, "flash").add(berlin);

        // A new store with the same name sees what the first one added.
        LocationListStore again = new LocationListStore(context, "my_locations");
        assertEquals(2, again.getLocations().size());
        assertEquals("Utrecht", again.getLocations().get(0).name);
        assertTrue(again.isEnabled("2004"));
        assertFalse(again.isEnabled("2201"));

        again.setEnabled("2201", true);
        again.remove("2004");
        LocationListStore reread = new LocationListStore(context, "my_locations");
        assertEquals(1, reread.getLocations().size());
        assertTrue(reread.isEnabled("2201"));
        assertTrue(new LocationListStore(context, "flash").contains("2201"));
        assertFalse(new LocationListStore(context, "flash").contains("2004"));
    }
}
