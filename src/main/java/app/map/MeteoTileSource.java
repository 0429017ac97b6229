/*
 * Builds tile URLs for a map service and turns each downloaded tile into an opaque RGB_565
 * drawable. Tiles are 256 pixels square, and the map name and optional variant form both the
 * source name and the first two path segments of every URL.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

import com.jaldavia.app.api.Hosts;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class MeteoTileSource extends OnlineTileSourceBase {
	private final static Uri BASE_URL = Uri.parse("https://api.maps.example/v1/maps");
	private final String accessToken;
	private final String mapName;
	private final String variant;

	public MeteoTileSource(String mapName, int minZoom, int maxZoom,
						   String variant, String accessToken) {
		// No base URLs are given, because getTileURLString builds the whole address itself.
		super(variant != null ? mapName + variant : mapName,
				null, minZoom, maxZoom, 256, ".png", new String[0]);

		this.accessToken = accessToken;
		this.variant = variant;
		this.mapName = mapName;
	}

	/**
	 * A missing variant becomes the path segment "0".
	 */
	private static Uri.Builder buildTileUri(String mapName, String variant) {
		Uri.Builder builder = BASE_URL.buildUpon();
		builder.appendPath(mapName);
		if (variant == null) {
			builder.appendPath("0");
		} else {
			builder.appendPath(variant);
		}
		return builder;
	}

	@Override
	public Drawable getDrawable(InputStream pTileInputStream) throws BitmapTileSourceBase.LowMemoryException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No density scaling, so a tile keeps its 256-pixel size; RGB_565 uses 2 bytes per pixel,
		// 131,072 bytes for a 256 by 256 tile, half of ARGB_8888.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap b = BitmapFactory.decodeStream(pTileInputStream, null, options);
		// An unreadable body fails the tile, as a null drawable tells the tile downloader.
		if (b == null) {
			return null;
		}
		b.setHasAlpha(false);

		// When the decoder picked another config anyway, the tile is copied to RGB_565; if that
		// copy runs out of memory, the decoded bitmap is kept as it is.
		if (b.getConfig() != Bitmap.Config.RGB_565) {
			try {
				b = b.copy(Bitmap.Config.RGB_565, true);
			} catch(OutOfMemoryError e) {
			}
		}

		return new ReusableBitmapDrawable(b);
	}

	@Override
	public String getTileURLString(MapTile tileLoc) {
		// Path order is zoom, x, then y + ".png"; for "marble", no variant and values 5, 16, 10
		// the path ends "marble/0/5/16/10.png".
		return Hosts.rewrite(buildTileUri(mapName, variant)
				.appendPath(String.valueOf(tileLoc.getZoomLevel()))
				.appendPath(String.valueOf(tileLoc.getX()))
				.appendPath(tileLoc.getY() + ".png")
				.appendQueryParameter("access_token", accessToken)
				.appendQueryParameter("tilesize", getTileSizePixels() + "")
				.build().toString());
	}
}
