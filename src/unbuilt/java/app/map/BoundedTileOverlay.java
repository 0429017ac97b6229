package app.map;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.osmdroid.util.BoundingBoxE6;

import xb.h_2;
import xb.k;
import xb.l_2;

import zb.n_2;
import zb.p_2;

public class BoundedTileOverlay extends h_2 {
	private BoundingBoxE6 bounds;
	private boolean blank = false;
	private boolean busy = false;
	private boolean missingTile = false;

	private final Handler callbackHandler;

	public BoundedTileOverlay(ac.d_2 tileSource, Handler callbackHandler) {
		this(tileSource, callbackHandler, new n_2[]{
			new p_2(tileSource, true), new p_2(tileSource)});
	}

	protected BoundedTileOverlay(ac.d_2 tileSource, Handler callbackHandler, n_2[] tileProviders) {
		super(tileSource, null, tileProviders);
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Square transparent tile; a pooled bitmap is reused when available, else a new ARGB_8888 one
	 * is made.
	 */
	private Drawable createPlaceholderTile() {
		Bitmap tile = xb.a_2.c().e(l().b(), l().b());
		if (tile == null) {
			tile = Bitmap.createBitmap(l().b(), l().b(), Bitmap.Config.ARGB_8888);
		}
		tile.eraseColor(0);
		return new l_2(tile);
	}

	/**
	 * With no bounds every tile counts as inside; otherwise both corners of the tile must be
	 * inside the bounds.
	 */
	private boolean isInBounds(xb.f_2 pTile) {
		if (bounds == null) {
			return true;
		}
		TileProjection projection = new TileProjection(
				l().b(), pTile.a(), pTile.b(), pTile.c());
		BoundingBoxE6 tileBounds = projection.getBoundingBox();

		return bounds.b(tileBounds.c(), tileBounds.g())
				&& bounds.b(tileBounds.d(), tileBounds.f());
	}

	@Override
	public void a(k pState, Drawable pTile) {
		super.a(pState, pTile);
		// Message 0 goes out after a.
		if (callbackHandler != null) 
			callbackHandler.sendEmptyMessage(0);
	}

  @Override
	public void c(k pState) {
		super.c(pState);
		// Message 1 goes out after c.
		if (callbackHandler != null) 
			callbackHandler.sendEmptyMessage(1);
	}

  @Override
	public void g() {
		super.g();
		a.a();
	}

  @Override
	public Drawable i(xb.f_2 pTile) {
		// Tiles outside the bounds get a blank placeholder and are never requested from the
		// providers.
		if (!isInBounds(pTile)) {
			return createPlaceholderTile();
		}

		Drawable drawable = super.i(pTile);
		if (drawable == null) {
			missingTile = false;
		}

		return drawable;
	}

	@Override
	public int j() {
		return l().d();
	}

	@Override
	public int k() {
		return l().c();
	}

	@Override protected void n(k pState, Drawable pTile) {
		// While blank is set, p_2.C is drawn in place of every tile.
		super.n(pState, blank ? p_2.C : pTile);
	}
}
