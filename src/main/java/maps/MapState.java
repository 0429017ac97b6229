/* Where the map's camera rests once it is idle: the target (as the fragment counts it) and the zoom. */
package maps;

import com.google.android.gms.maps.model.LatLng;

public class MapState {
    public final LatLng target;
    public final float zoom;

    public MapState(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
