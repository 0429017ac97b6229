/*
 * Serves map tiles from one online source and withholds every tile whose area is not wholly inside
 * an optional bounding box, drawing a transparent placeholder for it instead. getMapTile checks
 * each tile through TileProjection before handing it to the osmdroid provider array. The array's
 * downloader later reports back through mapTileRequestCompleted or mapTileRequestFailed, and each
 * outcome is forwarded to an optional Handler.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.osmdroid.util.BoundingBoxE6;

import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class BoundedTileOverlay extends MapTileProviderArray {
	/**
	 * Null means no limit, so isInBounds accepts every tile.
	 */
	private BoundingBoxE6 bounds;
	private boolean blank = false;
	private boolean busy = false;
	private boolean missingTile = false;

	private final Handler callbackHandler;

	/**
	 * The only module is a downloader for the same source, so tiles come from the network at the
	 * address the source's getTileURLString builds.
	 */
	public BoundedTileOverlay(ITileSource tileSource, Handler callbackHandler) {
		this(tileSource, callbackHandler, new MapTileModuleProviderBase[]{
			new MapTileDownloader(tileSource)});
	}

	protected BoundedTileOverlay(ITileSource tileSource, Handler callbackHandler, MapTileModuleProviderBase[] tileProviders) {
		super(tileSource, null, tileProviders);
		// May be null, as MapFragment passes it; then no messages are sent.
		this.callbackHandler = callbackHandler;
	}

	private Drawable createPlaceholderTile() {
		// Reuses a pooled bitmap of tile size when one is free; a reused bitmap still holds an old
		// tile's pixels, which eraseColor(0) makes fully transparent.
		Bitmap tile = BitmapPool.getInstance().obtainSizedBitmapFromPool(getTileSource().getTileSizePixels(), getTileSource().getTileSizePixels());
		if (tile == null) {
			tile = Bitmap.createBitmap(getTileSource().getTileSizePixels(), getTileSource().getTileSizePixels(), Bitmap.Config.ARGB_8888);
		}
		tile.eraseColor(0);
		return new ReusableBitmapDrawable(tile);
	}

	/**
	 * A tile counts as inside only if both its north-west and south-east corners fall in bounds,
	 * so a tile straddling the edge is replaced too.
	 */
	private boolean isInBounds(MapTile pTile) {
		if (bounds == null) {
			return true;
		}
		TileProjection projection = new TileProjection(
				getTileSource().getTileSizePixels(), pTile.getX(), pTile.getY(), pTile.getZoomLevel());
		BoundingBoxE6 tileBounds = projection.getBoundingBox();

		return bounds.contains(tileBounds.getLatNorthE6(), tileBounds.getLonWestE6())
				&& bounds.contains(tileBounds.getLatSouthE6(), tileBounds.getLonEastE6());
	}

	@Override
	public void mapTileRequestCompleted(MapTileRequestState pState, Drawable pTile) {
		super.mapTileRequestCompleted(pState, pTile);
		// Message 0 goes out after a completed request.
		if (callbackHandler != null) 
			callbackHandler.sendEmptyMessage(0);
	}

  @Override
	public void mapTileRequestFailed(MapTileRequestState pState) {
		super.mapTileRequestFailed(pState);
		// Message 1 goes out after a failed request.
		if (callbackHandler != null) 
			callbackHandler.sendEmptyMessage(1);
	}

  @Override
	public void detach() {
		super.detach();
		mTileCache.clear();
	}

  @Override
	public Drawable getMapTile(MapTile pTile) {
		// Out-of-bounds tiles never reach the provider, so no download is queued for them.
		if (!isInBounds(pTile)) {
			return createPlaceholderTile();
		}

		Drawable drawable = super.getMapTile(pTile);
		// A null from the provider means the tile is not available yet; the flag records that at
		// least one asked-for tile was missing.
		if (drawable == null) {
			missingTile = true;
		}

		return drawable;
	}

	@Override
	public int getMinimumZoomLevel() {
		// Taken from the tile source, so for a MeteoTileSource these are the minZoom and maxZoom
		// passed to it, 2 and 10 in MapFragment.
		return getTileSource().getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return getTileSource().getMaximumZoomLevel();
	}

	@Override public void mapTileRequestExpiredTile(MapTileRequestState pState, Drawable pTile) {
		// While blank is set, a transparent tile is drawn in place of every tile.
		super.mapTileRequestExpiredTile(pState, blank ? createPlaceholderTile() : pTile);
	}
}
