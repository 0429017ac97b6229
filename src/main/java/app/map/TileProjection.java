/*
 * Computes the latitude and longitude box covered by one Web Mercator tile at a given zoom, for
 * BoundedTileOverlay's bounds check. Pixel corners are scaled down to the single-tile world of
 * zoom 0 and then converted with the inverse Mercator formula.
 */
package app.map;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class TileProjection {
    private double pixelsPerDegree;
    private double pixelsPerRadian;
    private int tileSize;
    private int tileX;
    private int tileY;
    private int zoom;
    private Point2 origin;

    public static class Point2 {
        double x;
        double y;

        public Point2(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public TileProjection(int tileSize, int tileX, int tileY, int zoom) {
        this.tileSize = tileSize;
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
        // origin is the world centre at zoom 0, 128, 128 for 256-pixel tiles, where longitude and
        // latitude are both 0.
        this.origin = new Point2(this.tileSize / 2, this.tileSize / 2);
        this.pixelsPerDegree = this.tileSize / 360.0;
        this.pixelsPerRadian = this.tileSize / (2 * Math.PI);
    }

    private Point2 scaleToZoom(Point2 point) {
        // For zoom 3 this divides by 8.
        double scaleFactor = 1 << this.zoom;
        return new Point2(point.x / scaleFactor, point.y / scaleFactor);
    }

    private GeoPoint toGeoPoint(Point2 point) {
        double lng = (point.x - this.origin.x) / this.pixelsPerDegree;
        double latRadians = (point.y - this.origin.y) / (-this.pixelsPerRadian);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(latRadians))
                - Math.PI / 2);
        return new GeoPoint(lat, lng);
    }

    public BoundingBoxE6 getBoundingBox() {
        // topLeft takes the tile's bottom pixel row, so it is the south-west corner and
        // bottomRight the north-east one. Example: size 256, tile 0, 0, zoom 1 gives north 85.05,
        // east 0, south 0, west -180 degrees.
        Point2 topLeft = scaleToZoom(new Point2(tileX * this.tileSize,
                (tileY + 1) * this.tileSize));
        Point2 bottomRight = scaleToZoom(new Point2((tileX + 1)
                * this.tileSize, tileY * this.tileSize));

        GeoPoint topLeftGeo = toGeoPoint(topLeft);
        GeoPoint bottomRightGeo = toGeoPoint(bottomRight);

        return new BoundingBoxE6(bottomRightGeo.getLatitudeE6(), bottomRightGeo.getLongitudeE6(), topLeftGeo.getLatitudeE6(), topLeftGeo.getLongitudeE6());
    }
}
