// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.TileProvider): hands out the tile at x, y and zoom.
// Called off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Means: there is no tile here, do not ask again. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
