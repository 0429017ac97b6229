/*
 * Supplies map tiles from a delegate provider up to a maximum zoom and, above it, builds each tile
 * by cropping the matching quarter of the parent tile one level up and scaling it back to 256
 * pixels, recursing down to the maximum zoom. The maximum follows the fragment's maxZoomLevel
 * stream from construction on. getTile always returns a 256x256 PNG, left transparent where the
 * delegate has no tile.
 */
package com.jaldavia.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import maps.BaseMapFragment;
import timber.log.Timber;

/***
 * Overzooming tileprovider: above maxZoom it scales up a quadrant of the {@link #delegate}'s
 * tile from the zoom level below, so maxZoom determines on which level we are no longer able
 * to provide more detailed tiles.
 */
public class OverzoomTileProvider implements TileProvider {
    private TileProvider delegate;
    private Paint paint = new Paint();
    /**
     * Used until maxZoomLevel first emits; zooms at or below it are served straight by the
     * delegate.
     */
    private int maxZoom = 8;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    public OverzoomTileProvider(TileProvider delegate, BaseMapFragment fragment) {
        this.delegate = delegate;

        subscriptions.add(
                fragment.maxZoomLevel.subscribe(new io.reactivex.rxjava3.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer zoomLevel) {
                        setMaxZoom(zoomLevel);
                    }
                })
        );
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void drawTile(Canvas canvas, int zoom, int x, int y) {
        Bitmap bitmap = loadTileBitmap(x, y, zoom);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, this.paint);
            bitmap.recycle();
        }
    }

    /**
     * Returns null when the delegate has no tile at the level reached. With maxZoom 8, tile (5,2)
     * at zoom 10 has odd x and even y, so it takes the top-right quarter of (2,1) at zoom 9, which
     * is itself the bottom-left quarter of (1,0) at zoom 8 from the delegate.
     */
    private Bitmap loadTileBitmap(int x, int y, int zoom) {
        if (zoom <= maxZoom) {
            Tile tile = delegate.getTile(x, y, zoom);
            if (tile != null && tile != TileProvider.NO_TILE) {
                return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            }
            return null;
        }

        // Pick the quadrant of the parent tile that covers this tile
        boolean left = (x % 2 == 0), top = (y % 2 == 0);
        // Integer halving gives the parent's coordinates; each level above maxZoom adds one
        // recursive call.
        Bitmap parent = loadTileBitmap(x / 2, y / 2, zoom - 1);
        if (parent == null) {
            return null;
        }

        int type;
        if (left && top) {
            type = 1;
        } else if (!left && top) {
            type = 2;
        } else if (left) {
            type = 3;
        } else {
            type = 4;
        }

        switch (type) {
            case 1:
                // The fixed 128-pixel crops assume a 256x256 parent, which the scaled result below
                // always is.
                parent = Bitmap.createBitmap(parent, 0, 0, 128, 128);
                break;
            case 2:
                parent = Bitmap.createBitmap(parent, 128, 0, 128, 128);
                break;
            case 3:
                parent = Bitmap.createBitmap(parent, 0, 128, 128, 128);
                break;
            case 4:
                parent = Bitmap.createBitmap(parent, 128, 128, 128, 128);
                break;
        }

        // Filtering is off, so doubling the 128-pixel quarter keeps hard pixel edges.
        return Bitmap.createScaledBitmap(parent, 256, 256, false);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Color 0 is fully transparent, so anything left undrawn shows the map beneath.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(0);

        Canvas canvas = new Canvas(b);
        drawTile(canvas, zoom, x, y);

        byte[] data = toPngBytes(b);

        b.recycle();

        return new Tile(256, 256, data);
    }

    public void setMaxZoom(int maxZoom) {
        Timber.d("setting max zoom until overzooming to %d", maxZoom);
        this.maxZoom = maxZoom;

    }

    @Override
    protected void finalize() throws Throwable {
        // The maxZoomLevel subscription is released only here, when the provider is
        // garbage-collected.
        subscriptions.dispose();
        super.finalize();
    }
}
