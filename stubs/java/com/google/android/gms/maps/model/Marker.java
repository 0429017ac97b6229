// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): an icon (a dot by default) at a point,
// placed by its anchor (u, v: fractions of the icon's width and height).
package com.google.android.gms.maps.model;

public final class Marker {
    private final OverlayHost host;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.invalidateMap();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.invalidateMap();
    }

    /** Stand-in only: the icon, for the stand-in renderer. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.invalidateMap();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        host.removeFromMap(this);
    }
}
