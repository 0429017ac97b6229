// Stand-in only (not a Google Maps SDK type): what markers and overlays tell the map that holds them.
package com.google.android.gms.maps.model;

public interface OverlayHost {
    void invalidateMap();

    void removeFromMap(Object item);
}
