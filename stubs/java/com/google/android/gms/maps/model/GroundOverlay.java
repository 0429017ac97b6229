// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.GroundOverlay): an image stretched over bounds.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final OverlayHost host;
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float zIndex;
    private float transparency;
    private boolean visible = true;

    /**
     * The SDK gives no public constructor and makes overlays only through
     * GoogleMap.addGroundOverlay. Here any caller can build one around its own host.
     */
    public GroundOverlay(GroundOverlayOptions options, OverlayHost host) {
        this.host = host;
        image = options.image;
        bounds = options.bounds;
        zIndex = options.zIndex;
        transparency = options.transparency;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
        host.invalidateMap();
    }

    /** Stand-in only: the image, for the stand-in renderer. */
    public BitmapDescriptor getImage() {
        return image;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        host.invalidateMap();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.invalidateMap();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        host.invalidateMap();
    }

    public float getTransparency() {
        return transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.invalidateMap();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        host.removeFromMap(this);
    }
}
