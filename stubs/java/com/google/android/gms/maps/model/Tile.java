// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Tile): an encoded image (PNG or JPEG) of one map tile.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
