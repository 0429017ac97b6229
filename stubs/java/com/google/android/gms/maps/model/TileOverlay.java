// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.TileOverlay): tiles from a provider drawn over the
// map, the ones in front by z-index, faded by transparency (0 opaque, 1 invisible). The stand-in renderer
// fetches and caches the tiles.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final OverlayHost host;
    private final TileProvider tileProvider;
    private float zIndex;
    private float transparency;
    private boolean fadeIn;
    private boolean visible;
    private int cacheGeneration;

    public TileOverlay(TileOverlayOptions options, OverlayHost host) {
        this.host = host;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        transparency = options.transparency;
        fadeIn = options.fadeIn;
        visible = options.visible;
    }

    /** Stand-in only: the provider, for the stand-in renderer. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Stand-in only: grows with each clearTileCache, so the renderer drops what it has cached. */
    public int getCacheGeneration() {
        return cacheGeneration;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        host.invalidateMap();
    }

    public float getTransparency() {
        return transparency;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.invalidateMap();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.invalidateMap();
    }

    public boolean isVisible() {
        return visible;
    }

    public void clearTileCache() {
        cacheGeneration++;
        host.invalidateMap();
    }

    public void remove() {
        host.removeFromMap(this);
    }
}
