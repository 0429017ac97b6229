// Stand-in for the Google Maps SDK (com.google.android.gms.maps.Projection): between points on the map and pixels
// on the map view, for the camera at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final int width;
    private final int height;
    private final double size;
    private final double centerX;
    private final double centerY;

    /**
     * Tilt and bearing are ignored, so points map as for a flat, north-up camera; the SDK's
     * projection accounts for both.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        size = Mercator.worldSize(camera.zoom, density);
        centerX = Mercator.x(camera.target.longitude, size);
        centerY = Mercator.y(camera.target.latitude, size);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = Mercator.x(location.longitude, size) - centerX;
        // The shorter way round the world.
        if (dx > size / 2) {
            dx -= size;
        } else if (dx < -size / 2) {
            dx += size;
        }
        double dy = Mercator.y(location.latitude, size) - centerY;
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(dy + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = ((point.x - width / 2.0 + centerX) % size + size) % size;
        return Mercator.latLng(x, point.y - height / 2.0 + centerY, size);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
