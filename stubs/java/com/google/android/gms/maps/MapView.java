// Stand-in for the Google Maps SDK (com.google.android.gms.maps.MapView): a plain view with no base map. It
// draws a dark grey-green ground, then the tile overlays (tiles fetched from their providers on two background
// threads and cached) and ground overlays in z-index order, then the markers (their icons, or red dots).
// Dragging pans the camera. getMapAsync hands out its GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapView extends FrameLayout {
    private static final Bitmap NO_TILE = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final LruCache<String, Bitmap> tiles = new LruCache<>(256);
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<>());
    private final ExecutorService fetcher = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /**
     * Lifecycle calls do nothing here, and the view draws without them; the SDK's MapView needs
     * them forwarded before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        fetcher.shutdownNow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(90, 110, 100));   // dark enough for white clouds and light rain
        float density = getResources().getDisplayMetrics().density;
        Projection projection = map.getProjection();
        List<Object> layers = new ArrayList<>(map.tileOverlays);
        layers.addAll(map.groundOverlays);
        Collections.sort(layers, (a, b) -> Float.compare(zIndex(a), zIndex(b)));
        for (Object layer : layers) {
            if (layer instanceof TileOverlay) {
                drawTiles(canvas, (TileOverlay) layer, density);
            } else {
                drawGroundOverlay(canvas, (GroundOverlay) layer, projection);
            }
        }
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            // Markers are drawn fully opaque, unrotated and in the order they were added; the SDK
            // also applies each marker's alpha, rotation and z-index.
            paint.setAlpha(255);
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            } else {
                canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(),
                        p.y - marker.getAnchorV() * icon.getHeight(), paint);
            }
        }
    }

    private static float zIndex(Object layer) {
        return layer instanceof TileOverlay ? ((TileOverlay) layer).getZIndex() : ((GroundOverlay) layer).getZIndex();
    }

    private void drawGroundOverlay(Canvas canvas, GroundOverlay overlay, Projection projection) {
        if (!overlay.isVisible() || overlay.getBounds() == null || overlay.getImage() == null
                || overlay.getImage().getBitmap() == null) {
            return;
        }
        Point sw = projection.toScreenLocation(overlay.getBounds().southwest);
        Point ne = projection.toScreenLocation(overlay.getBounds().northeast);
        paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
        canvas.drawBitmap(overlay.getImage().getBitmap(), null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
    }

    /** Tiles at the whole zoom nearest the camera's, scaled to the camera's zoom. */
    private void drawTiles(Canvas canvas, TileOverlay overlay, float density) {
        if (!overlay.isVisible() || overlay.getTransparency() >= 1f || overlay.getTileProvider() == null) {
            return;
        }
        float zoom = map.getCameraPosition().zoom;
        int z = Math.max(0, Math.min(22, Math.round(zoom)));
        int n = 1 << z;
        double size = Mercator.worldSize(zoom, density);
        double tileSize = size / n;
        double left = Mercator.x(map.getCameraPosition().target.longitude, size) - getWidth() / 2.0;
        double top = Mercator.y(map.getCameraPosition().target.latitude, size) - getHeight() / 2.0;
        paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
        for (int ty = (int) Math.max(0, Math.floor(top / tileSize)); ty < n && ty * tileSize < top + getHeight(); ty++) {
            for (int tx = (int) Math.floor(left / tileSize); tx * tileSize < left + getWidth(); tx++) {
                Bitmap bitmap = tile(overlay, z, ((tx % n) + n) % n, ty);
                if (bitmap != null && bitmap != NO_TILE) {
                    float x = (float) (tx * tileSize - left);
                    float y = (float) (ty * tileSize - top);
                    canvas.drawBitmap(bitmap, null, new RectF(x, y, x + (float) tileSize, y + (float) tileSize), paint);
                }
            }
        }
    }

    private Bitmap tile(TileOverlay overlay, int z, int x, int y) {
        String key = System.identityHashCode(overlay) + "/" + overlay.getCacheGeneration() + "/" + z + "/" + x + "/" + y;
        Bitmap bitmap = tiles.get(key);
        if (bitmap == null && pending.add(key) && !fetcher.isShutdown()) {
            TileProvider provider = overlay.getTileProvider();
            fetcher.execute(() -> {
                Tile tile = provider.getTile(x, y, z);
                Bitmap decoded = tile == null || tile.data == null ? null
                        : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                post(() -> {
                    // A null tile, null data or undecodable bytes are cached as empty and not
                    // requested again while the entry stays cached; the SDK instead treats a null
                    // from getTile as not yet available and may ask again later.
                    tiles.put(key, decoded == null ? NO_TILE : decoded);
                    pending.remove(key);
                    invalidate();
                });
            });
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.getUiSettings().scrollGestures) {
            return false;
        }
        // Only one-finger panning is handled here; pinch and double-tap zoom, which the SDK's map
        // supports, are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Projection projection = map.getProjection();
                Point center = new Point((int) (getWidth() / 2 - (event.getX() - lastX)),
                        (int) (getHeight() / 2 - (event.getY() - lastY)));
                map.dragTo(projection.fromScreenLocation(center));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                map.cameraIdle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
