// Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h, d) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /** The largest zoom at which the bounds fit the map, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, d) -> {
            double size = Mercator.worldSize(0, d);
            double west = Mercator.x(bounds.southwest.longitude, size);
            double east = Mercator.x(bounds.northeast.longitude, size);
            if (east < west) {
                east += size;
            }
            double north = Mercator.y(bounds.northeast.latitude, size);
            double south = Mercator.y(bounds.southwest.latitude, size);
            // A map not laid out yet still gets a zoom here, because each side is treated as at
            // least 1 pixel; the SDK instead throws IllegalStateException when this update is used
            // before layout.
            double fit = Math.min(Math.max(1, w - 2 * padding) / Math.max(1e-9, east - west),
                    Math.max(1, h - 2 * padding) / Math.max(1e-9, south - north));
            LatLng center = Mercator.latLng((west + east) / 2 % size, (north + south) / 2, size);
            return new CameraPosition(center, (float) (Math.log(fit) / Math.log(2)), current.tilt, current.bearing);
        });
    }
}
