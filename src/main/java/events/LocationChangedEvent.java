/* Posted on the event bus when the old radar map is to show another place. */
package events;

import com.jaldavia.app.location.JaldaViaLocation;

public class LocationChangedEvent {
    public final JaldaViaLocation location;
    public final boolean userSelected;

    public LocationChangedEvent(JaldaViaLocation location, boolean userSelected) {
        this.location = location;
        this.userSelected = userSelected;
    }
}
