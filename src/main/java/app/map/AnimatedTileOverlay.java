/*
 * Builds an animated weather-style overlay in which each animation frame is one layer's grid of
 * map tiles, fetched over HTTP and composed into a single reduced-size bitmap. loadTiles works out
 * the tile range covering the visible map, cancels earlier work, then on a background thread
 * creates or rescales one AnimationFrame per layer and enqueues one request per in-bounds tile.
 * TileCallback drops the finished call from pendingCalls, writes the decoded tile (or an empty
 * slot) into its frame, and retries network failures after a random delay. When pendingCalls
 * empties, the current frame is shown and a PreloadCompleteEvent is posted; afterwards
 * prepareNextFrame and advanceFrame step through complete frames, and draw paints the current
 * bitmap scaled to the map's zoom. The static lock serializes frame state between the loader
 * thread, network callbacks and UI calls.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import de.greenrobot.event.EventBus;
import events.PreloadCompleteEvent;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AnimatedTileOverlay extends org.osmdroid.views.overlay.Overlay {
  /**
   * Static, so one lock is shared by every instance of the overlay, not just this one.
   */
  final static Lock lock = new ReentrantLock();
  /**
   * Used as a set of in-flight calls: a callback whose call is no longer here was cleared by a
   * reload and is ignored, and an empty map means the preload has finished.
   */
  ConcurrentHashMap<Call, Call> pendingCalls = new ConcurrentHashMap<>(16);
  /**
   * One frame per layer of the last loadTiles call; null until the loader thread first runs and
   * again after dispose.
   */
  private AnimationFrame[] frames;
  private OkHttpClient client;
  // Temporary calculation helper
  private Point tmpPoint = new Point();
  private Rect tmpRect = new Rect();
  /**
   * Weak so the overlay does not keep the map view alive; starts empty, so invalidation is skipped
   * until loadTiles sets it.
   */
  private WeakReference<MapView> mapViewRef = new WeakReference<>(null);
  /**
   * nextFrame is -1 when no next frame has been checked; volatile because draw reads currentFrame
   * without taking the lock.
   */
  private volatile int currentFrame = 0, nextFrame = 0;
  /**
   * Bound to the constructing thread's looper; retries are posted here, so removing its messages
   * also drops pending retries.
   */
  Handler handler = new Handler();
  /**
   * Screen size caps the per-frame bitmap size through pickScale.
   */
  private final int screenWidth;
  private final int screenHeight;
  /**
   * Reset by loadTiles so the preload-complete event is posted once per load.
   */
  private boolean animationDone;

  public AnimatedTileOverlay(Context ctx, OkHttpClient client) {
    super(ctx);
    this.client = client;
    DisplayMetrics displayMetrics = ctx.getResources()
        .getDisplayMetrics();
    this.screenWidth = displayMetrics.widthPixels;
    this.screenHeight = displayMetrics.heightPixels;
  }

  /**
   * The path is dataset/layer/zoom/x/y.png; maxStale of Integer.MAX_VALUE days lets OkHttp serve a
   * cached response however old it is, and the overlay tag marks the request.
   */
  private Request buildTileRequest(String dataset, String layer, int tx, int ty, int zoom) {
    String url = Uri.parse("https://tiles.weather.example/tiles")
        .buildUpon()
        .appendPath(dataset)
        .appendPath(layer)
        .appendPath(String.valueOf(zoom))
        .appendPath(String.valueOf(tx))
        .appendPath(String.valueOf(ty) + ".png")
        .build()
        .toString();
    final CacheControl cacheControl = new CacheControl.Builder()
        .maxStale(Integer.MAX_VALUE, TimeUnit.DAYS)
        .build();
    return new Request.Builder().tag(this).url(url).cacheControl(cacheControl)
        .build();
  }

  /**
   * Called after every tile settles. The first branch runs once per load, when no calls remain;
   * otherwise a frame that has just filled only triggers a redraw.
   */
  private void checkFrameComplete(int frame) {
    // Once all requests are done, show the current frame and fire an event

    if(pendingCalls.isEmpty() && !animationDone) {
      animationDone = true;

      setFrame(currentFrame);
      EventBus.getDefault().post(new PreloadCompleteEvent());
    } else if(frames[frame].isComplete()) {
      Log.i("AnimatedOverlay", "Frame " + frame + " is complete");
      invalidateMap();
    }
  }

  /**
   * Web Mercator slippy-map formula. Example: lat 0, lon 0, zoom 1 gives n = 2, xtile = floor(0.5
   * * 2) = 1 and ytile = floor((1 - 0) / 2 * 2) = 1. Clamping keeps both in 0..n-1, so lon 180,
   * which yields n, becomes n - 1.
   */
  private int[] latLonToTileXY(double lat_deg, double lon_deg, int zoom) {
    int xtile, ytile;
    int n = 1 << zoom;
    xtile = (int) Math.floor(((lon_deg + 180) / 360) * (double) n);
    ytile = (int) Math.floor(((1 - (Math.log(Math.tan(Math.toRadians(lat_deg)) + 1 / Math.cos(Math.toRadians(lat_deg))) / Math.PI)) / 2) * (double) n);
    if (xtile < 0) {
      xtile = 0;
    }
    if (xtile >= n) {
      xtile = (n - 1);
    }
    if (ytile < 0) {
      ytile = 0;
    }
    if (ytile >= n) {
      ytile = (n - 1);
    }
    return new int[] {
        xtile, ytile
    };
  }

  /**
   * repeat is the attempt number carried into the callback. The call goes into pendingCalls before
   * it is enqueued so the callback always finds it unless it was cleared.
   */
  final void fetchTile(String dataset, String layer, int repeat, int frame, int tx, int ty,
      int zoom) {
    Call call = client.newCall(buildTileRequest(dataset, layer, tx, ty, zoom));
    pendingCalls.put(call, call);
    FirebasePerfOkHttpClient.enqueue(call, new TileCallback(this, frame, tx, ty, repeat, dataset, layer, zoom));
  }

  /**
   * A failed tile still counts as settled so its frame can reach completion.
   */
  final void onTileFailed(int frame, int tx, int ty, int httpResponseCode, IOException e) {
    // Mark the tile as done without image data
    frames[frame].setTile(tx, ty, null);
    checkFrameComplete(frame);
  }

  /**
   * Redraws on the next animation frame so each arriving tile shows up during preload.
   */
  final void onTileLoaded(int frame, int tx, int ty, byte[] tileBytes) {
    frames[frame].setTile(tx, ty, tileBytes);
    checkFrameComplete(frame);
    MapView mapView = mapViewRef.get();
    if(mapView == null) {
      return;
    }

    mapView.postInvalidateOnAnimation();
  }

  private void invalidateMap() {
    MapView mapView = mapViewRef.get();
    if (mapView != null) {
      // Just invalidate the map
      mapView.postInvalidate();
    }
  }

  /**
   * A null box means no restriction. A tile counts as in bounds only when both its north-west and
   * south-east corners lie inside the box.
   */
  private boolean isTileInBounds(BoundingBoxE6 boundingBox, int tileX, int tileY, int zoom) {
    if (boundingBox == null) {
      return true;
    }
    TileProjection tileProjection = new TileProjection(256, tileX, tileY, zoom);
    BoundingBoxE6 tileBoundingBox = tileProjection.getBoundingBox();
    return boundingBox.contains(tileBoundingBox.getLatNorthE6(), tileBoundingBox.getLonWestE6())
        && boundingBox.contains(tileBoundingBox.getLatSouthE6(), tileBoundingBox.getLonEastE6());
  }

  /**
   * Cancelling every call on the client's dispatcher and clearing pendingCalls makes any callback
   * that still arrives return early; frames and their images are kept.
   */
  public void clearTiles() {
    lock.lock();
    try {
      handler.removeCallbacksAndMessages(null);
      client.dispatcher().cancelAll();
      pendingCalls.clear();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Only looks forward: when the next index wraps to 0 it is not greater than currentFrame,
   * nextFrame stays -1 and the result is false. Example: 4 frames, current 1, frame 2 complete
   * gives nextFrame 2 and true; current 3 gives candidate 0 and false.
   */
  synchronized public boolean prepareNextFrame() {
    lock.lock();
    try {
      if (frames == null) {
        return false;
      }
      nextFrame = -1;
      int candidateNextFrame = (currentFrame + 1) % frames.length;
      if(candidateNextFrame > currentFrame) {
        // Check if the next frame is available
        AnimationFrame nextAnimationFrame = frames[candidateNextFrame];
        if(nextAnimationFrame != null && nextAnimationFrame.isComplete()) {
          nextFrame = candidateNextFrame;
        }
      }
      return nextFrame > 0;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Prefers the frame prepared by prepareNextFrame, otherwise the next index with wrap-around. If
   * that frame is incomplete, playback falls back to frame 0, redrawing only if frame 0 is
   * complete. Returns the new current index.
   */
  public int advanceFrame() {
    lock.lock();
    try {
      if (frames == null) {
        return 0;
      }
      int candidateNextFrame;
      if(nextFrame > 0) {
        candidateNextFrame = nextFrame;
      } else {
        candidateNextFrame = (currentFrame + 1) % frames.length;
      }
      if (frames[candidateNextFrame].isComplete()) {
        currentFrame = candidateNextFrame;
        invalidateMap();
      } else {
        currentFrame = 0;
        // Add a safety check that the first frame is complete.
        // While animation is going on, the check with nextFrame will make sure that the frame is
        // ready before switching
        if(frames[currentFrame].isComplete()) {
          invalidateMap();
        }
      }
      return currentFrame;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Precondition: mapView has a projection and zoom level. The lax policy turns off StrictMode
   * checks on the calling thread.
   */
  synchronized public void loadTiles(final String dataset, final MapView mapView, final List<String> layers,
      final BoundingBoxE6 boundingBox) {
    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

    // The lock is taken and released by hand, on both the early return and the normal path, before
    // the loader thread starts, since that thread takes the same lock itself.
    lock.lock();
    animationDone = false;
    handler.removeCallbacksAndMessages(null);
    nextFrame = -1;
    mapViewRef = new WeakReference<>(mapView);
    client.dispatcher().cancelAll();
    pendingCalls.clear();

    BoundingBoxE6 screenBoundingBox = mapView.getProjection()
        .getBoundingBox();

    final int zoom = mapView.getZoomLevel();
    // E6 coordinates are divided by 1,000,000 to get degrees.
    int[] topLeftTile = latLonToTileXY(screenBoundingBox.getLatNorthE6() / 1000000.0,
        screenBoundingBox.getLonWestE6() / 1000000.0, zoom);
    int[] bottomRightTile = latLonToTileXY(screenBoundingBox.getLatSouthE6() / 1000000.0,
        screenBoundingBox.getLonEastE6() / 1000000.0, zoom);

    // Floor the top left
    topLeftTile[0] = (int) Math.floor(topLeftTile[0] / 1.0) * 1;
    topLeftTile[1] = (int) Math.floor(topLeftTile[1] / 1.0) * 1;
    // With a divisor and factor of 1, these four lines leave the tile indices unchanged.
    bottomRightTile[0] = (int) Math.ceil(bottomRightTile[0] / 1.0) * 1;
    bottomRightTile[1] = (int) Math.ceil(bottomRightTile[1] / 1.0) * 1;

    // Example: tiles x 3..5 give (5 - 3 + 1) * 256 = 768 px. A zero or negative size, when a
    // bottom-right index is below the top-left one, loads nothing.
    int virtualTileWidthInPixels = (bottomRightTile[0] - topLeftTile[0] + 1) * 256;
    int virtualTileHeightInPixels = (bottomRightTile[1] - topLeftTile[1] + 1) * 256;
    if (virtualTileWidthInPixels <= 0 || virtualTileHeightInPixels <= 0) {
      lock.unlock();
      return;
    }
    lock.unlock();
    // Holding the lock for the whole loop makes callbacks of already enqueued tiles wait, so
    // pendingCalls cannot empty and declare the preload done before every request is issued.
    new Thread(new Runnable() {
      @Override public void run() {
        lock.lock();
        try {
          // Holds a single thread loading all the tiles
          if (frames == null || frames.length != layers.size()) {
            // Create a new array of frames
            frames = new AnimationFrame[layers.size()];
            for (int i = 0; i < frames.length; i++) {
              frames[i] = new AnimationFrame(topLeftTile[0], topLeftTile[1], bottomRightTile[0],
                  bottomRightTile[1], zoom);
            }
          } else for (int i = 0; i < frames.length; i++) {
            // Rescale the existing arrays of frames
            frames[i] = frames[i].rescale(topLeftTile[0], topLeftTile[1], bottomRightTile[0], bottomRightTile[1], zoom);
          }

          for (int frame = 0; frame < layers.size(); frame++) {
            for (int ty = topLeftTile[1]; ty <= bottomRightTile[1]; ty++) {
              for (int tx = topLeftTile[0]; tx <= bottomRightTile[0]; tx++) {

                // Fill tile with an empty tile if it is out of bounds
                if (!isTileInBounds(boundingBox, tx, ty, zoom)) {
                  // Marking out-of-bounds tiles as empty lets isComplete still reach the full tile
                  // count.
                  frames[frame].setTile(tx, ty, null);
                  continue;
                }
                fetchTile(dataset, layers.get(frame), 0, frame, tx / 1, ty / 1, zoom);
              }
            }
          }
        } finally {
          lock.unlock();
        }
      }
    }).start();
  }

  /**
   * With frames null, draw, prepareNextFrame, advanceFrame and setFrame do nothing until the next
   * load.
   */
  public void dispose() {
    clearTiles();
    frames = null;
  }

  public void setFrame(int frame) {
    lock.lock();
    try {
      if (frames != null && frame < frames.length) {
        currentFrame = frame;
        invalidateMap();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Draws the current frame's bitmap between the screen positions of its corners. If the map zoom
   * differs from the frame's, the canvas is scaled by 2^(realZoom - tileZoom), then by getScale to
   * expand the stored pixels back to 256 per tile. Example: scale 64 gives a factor of 4, and one
   * zoom step in doubles it to 8.
   */
  @Override protected void draw(Canvas canvas, MapView osmv, boolean shadow) {
    if (shadow) {
      return;
    }
    if (frames == null || frames.length == 0 || currentFrame >= frames.length) {
      return;
    }

    AnimationFrame frame = frames[currentFrame];
    if(frame == null) {
      return;
    }

    // Draw bitmap
    final Projection projection = osmv.getProjection();
    // topLeft holds the north-east corner and bottomRight the south-west one, so right comes from
    // the first point and left from the second.
    projection.toPixels(frame.topLeft, tmpPoint);
    tmpRect.top = tmpPoint.y;
    tmpRect.right = tmpPoint.x;
    projection.toPixels(frame.bottomRight, tmpPoint);
    tmpRect.bottom = tmpPoint.y;
    tmpRect.left = tmpPoint.x;

    canvas.save();
    canvas.translate(tmpRect.left, tmpRect.top);

    int realZoom = osmv.getZoomLevel(false);
    int tileZoom = frame.getZoom();
    if (realZoom != tileZoom) {
      float scale = (float) Math.pow(2, realZoom - tileZoom);
      canvas.scale(scale, scale);
    }
    canvas.scale(frame.getScale(), frame.getScale());
    canvas.drawBitmap(frame.getBitmap(), 0, 0, null);
    canvas.restore();
  }

  @Override public void onDetach(MapView mapView) {
    super.onDetach(mapView);
    // Stops all loading once the overlay is removed from a map.
    clearTiles();
  }

  /**
   * One callback per request; it keeps the tile's coordinates, dataset, layer and attempt so a
   * retry can rebuild the same request.
   */
  class TileCallback implements Callback {
    final AnimatedTileOverlay overlay;
    final int tileX, tileY, frame, attempt, zoom;
    final String dataset, variant;

    TileCallback(AnimatedTileOverlay overlay, int frame, int tx, int ty, int repeat, String dataset,
        String variant, int zoom) {
      this.overlay = overlay;
      this.frame = frame;
      this.tileX = tx;
      this.tileY = ty;
      this.attempt = repeat;
      this.dataset = dataset;
      this.variant = variant;
      this.zoom = zoom;
    }

    /**
     * Callbacks for cleared or cancelled calls are ignored. Otherwise the tile is first marked
     * settled and empty, then refetched after 500 to 2000 ms while attempt is below 5, so attempts
     * 0..5 allow up to six requests. A later success draws over the empty slot without counting it
     * again.
     */
    @Override public void onFailure(Call call, IOException e) {
      lock.lock();
      try {
        boolean exists = overlay.pendingCalls.remove(call) != null;
        if (!exists || call.isCanceled()) {
          return;
        }
        overlay.onTileFailed(frame, tileX, tileY, 0, e);

        class RetryRunnable implements Runnable {
          @Override public void run() {
            overlay.fetchTile(dataset, variant, attempt + 1, frame, tileX, tileY, zoom);
          }
        }
        if (attempt < 5) {
          // Wait a random delay before retrying the tile
          overlay.handler.postDelayed(new RetryRunnable(), (long) (Math.random() * 1500 + 500));
        }
      } finally {
        lock.unlock();
      }
    }

    /**
     * A non-success status marks the tile settled and empty without a retry. The body is read
     * whole, and it is closed in finally after the lock is released.
     */
    @Override public void onResponse(Call call, Response response) throws IOException {
      lock.lock();
      try {
        boolean exists = overlay.pendingCalls.remove(call) != null;
        if (!exists || call.isCanceled()) {
          return;
        }

        if (response.isSuccessful()) {
          overlay.onTileLoaded(frame, tileX, tileY, (response.body()).bytes());
        } else {
          overlay.onTileFailed(frame, tileX, tileY, response.code(), null);
        }
      } finally {
        lock.unlock();
        (response.body()).close();
      }
    }
  }

  /**
   * One frame of the animation: a single bitmap holding the tile grid at reduced resolution, each
   * 256 px tile stored in scale by scale pixels, plus a per-tile flag so completion counts every
   * tile exactly once.
   */
  class AnimationFrame {
    private Paint paint;
    private final int zoom, minX, minY;
    private final int tilesWide, tilesHigh;
    private final BoundingBoxE6 bounds;
    private final GeoPoint bottomRight;
    private final GeoPoint topLeft;
    private int loadedTiles = 0;
    private final boolean[] doneTiles;
    private Rect dstRect = new Rect(), srcRect = new Rect();
    private int scale;
    private Bitmap bitmap;
    private Canvas canvas;
    private BitmapFactory.Options decodeOptions;

    public AnimationFrame(int minX, int minY, int maxX, int maxY, int zoom) {
      this(minX, minY, maxX, maxY, zoom, null, null);
    }

    /**
     * Halves from 128 until the grid fits the screen. Example: a 1080 x 1920 screen with 10 x 8
     * tiles: 1280 > 1080 at 128, then 640 and 512 fit at 64.
     */
    private int pickScale(int tilesWide, int tilesHigh) {
      int scale = 128;
      while(tilesWide * scale > screenWidth || tilesHigh * scale > screenHeight) {
        scale /= 2;
      }

      return scale;
    }

    /**
     * Example: scale 64 gives 256 / 128 = 2, so tiles decode at 128 px and are then drawn into 64
     * px cells.
     */
    private int sampleSize(int scale) {
      return 256 / (scale * 2);
    }

    /**
     * Also used by rescale to reuse the existing bitmap and decode options when the grid size is
     * unchanged.
     */
    private AnimationFrame(int minX, int minY, int maxX, int maxY, int zoom, Bitmap bitmap,
        BitmapFactory.Options decodeOptions) {
      this.zoom = zoom;

      this.minX = minX;
      this.minY = minY;
      this.tilesHigh = (maxY - minY) + 1;
      this.tilesWide = (maxX - minX) + 1;
      this.doneTiles = new boolean[tilesWide * tilesHigh];

      bounds = new BoundingBoxE6(tileToLatitude(minY, zoom), tileToLongitude(maxX, zoom),
          tileToLatitude(maxY, zoom), tileToLongitude(minX, zoom));
      // The names do not match the corners: topLeft is the north-east corner and bottomRight the
      // south-west one, a pairing draw relies on.
      topLeft = new GeoPoint(bounds.getLatNorthE6(), bounds.getLonEastE6());
      bottomRight = new GeoPoint(bounds.getLatSouthE6(), bounds.getLonWestE6());
      this.scale = pickScale(tilesWide, tilesHigh);
      if (bitmap == null) {
        this.bitmap = Bitmap.createBitmap(tilesWide * scale, tilesHigh * scale,
            Bitmap.Config.ARGB_8888);
      } else {
        this.bitmap = bitmap;
      }
      this.canvas = new Canvas(this.bitmap);

      // inSampleSize shrinks tiles while decoding; inMutable lets each decoded bitmap be reused as
      // inBitmap for the next decode, and the 16 KB buffer is reused as decode scratch space.
      if (decodeOptions == null) {
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inScaled = false;
        this.decodeOptions.inSampleSize = sampleSize(scale);
        this.decodeOptions.inMutable = true;
        this.decodeOptions.inTempStorage = new byte[16 * 1024];
      } else {
        this.decodeOptions = decodeOptions;
      }
      this.paint = new Paint();
      // SRC mode replaces destination pixels, including alpha, so a new tile fully overwrites any
      // placeholder image drawn by rescale.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public float getScale() {
      // Integer division, then widened: scale 64 gives 4.0; scale 128 gives 2.0.
      return 256 / scale;
    }

    public int getZoom() {
      return this.zoom;
    }

    public boolean isComplete() {
      return loadedTiles == tilesWide * tilesHigh;
    }

    /**
     * If the grid size changes, a fresh frame and bitmap are made; otherwise the same bitmap is
     * copied, erased and reused. The old image is then redrawn shifted and scaled as a placeholder
     * until new tiles arrive; if the copy runs out of memory the reused bitmap simply stays
     * erased.
     */
    public AnimationFrame rescale(int minX, int minY, int maxX, int maxY, int zoom) {
      int newTilesWide = (maxX ) - ( minX) + 1, newTilesHigh = (maxY - minY) + 1;
      Bitmap oldBitmap;
      AnimationFrame newFrame;

      if (newTilesWide != this.tilesWide || newTilesHigh != this.tilesHigh) {
        oldBitmap = bitmap;
        newFrame = new AnimationFrame(minX, minY, maxX, maxY, zoom);
      } else {
        oldBitmap = null;
        try {
          oldBitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
          // Not enough memory for a copy; continue without the old image
        }
        this.bitmap.eraseColor(0);
        newFrame = new AnimationFrame(minX, minY,  maxX, maxY, zoom, this.bitmap,
            decodeOptions);
      }

      if (oldBitmap != null) {
        // Redraw the old image scaled and shifted into the new frame
        int newScale = pickScale(newTilesWide, newTilesHigh);
        // Example: a zoom difference of 1 doubles the old image and its pixel offsets, and a new
        // scale of half the old one halves them again.
        int zoomDiff = zoom - this.zoom;
        int oldXStart = (int) ((this.minX * newScale) * Math.pow(2, zoomDiff));
        int oldYStart = (int) ((this.minY * newScale) * Math.pow(2, zoomDiff));
        // Example: same zoom, newScale 64 and this.scale 64, old minX 10, new minX 11: oldXStart
        // 640, newXStart 64, zoomScale 1, so the old image moves one 64 px cell left.
        int newXStart = ( minX) * newScale - oldXStart;
        int newYStart = ( minY) * newScale - oldYStart;
        final Canvas canvas = new Canvas(newFrame.getBitmap());
        final float zoomScale = (zoomDiff != 0 ? (float) Math.pow(2, zoomDiff) : 1) * newScale / this.scale;
        canvas.scale(zoomScale, zoomScale);
        canvas.translate(-newXStart / zoomScale, -newYStart / zoomScale);
        canvas.drawBitmap(oldBitmap, 0, 0, null);
      }

      return newFrame;
    }

    /**
     * Converts absolute tile indices to grid-relative ones, decodes and draws the tile into its
     * cell, then marks the cell settled. Synchronized so decoding into the shared inBitmap and
     * drawing do not interleave within a frame.
     */
    synchronized public void setTile(int ox, int oy, byte[] tileBytes) {
      ox -= minX / 1;
      oy -= minY / 1;

      if (tileBytes != null && tileBytes.length > 0) {
        Bitmap bitmap = null;
        try {
          bitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length,
              decodeOptions);
        } catch (IllegalArgumentException e) {
          // Exception happens here if bitmap isn't mutable or bitmap isn't compatible with the one
          // being reused for decoding
          decodeOptions.inBitmap = null;
          // The retry decodes without reusing a bitmap; an out-of-memory error leaves bitmap null,
          // so the tile is logged and counted as settled but empty.
          bitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length,
              decodeOptions);
        } catch (OutOfMemoryError e) {
          Log.e("AnimatedOverlay", "Error decoding tile due to out of memory error");
        }

        if (bitmap == null) {
          Log.e("AnimatedOverlay", "Error decoding tile");
        } else {
          // The decoded bitmap becomes the reuse target of the next decode; its pixels are copied
          // into the frame's canvas right below, before any later decode can overwrite them.
          decodeOptions.inBitmap = bitmap;
          dstRect.left = 0;
          dstRect.right = 0;
          dstRect.right = scale * 1;
          dstRect.bottom = scale * 1;
          srcRect.right = bitmap.getWidth();
          srcRect.bottom = bitmap.getWidth();

          canvas.save();
          // Moves to the tile's cell: with scale 64, ox 2, oy 1 the tile lands at (128, 64).
          canvas.translate(ox * scale * 1, oy * scale * 1);
          canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
          canvas.restore();
        }
      }

      // Counts each tile once, including empty and undecodable tiles, so a retry that later fills
      // a failed tile does not count it again.
      if (!doneTiles[oy * tilesWide + ox]) {
        doneTiles[oy * tilesWide + ox] = true;
        loadedTiles++;
      }
    }

    /**
     * Inverse Web Mercator: the latitude of the north edge of tile row y. Example: zoom 1, y 1
     * gives atan(sinh(0)) = 0 degrees.
     */
    double tileToLatitude(int y, int zoom) {
      return Math.toDegrees(Math.atan(Math.sinh(Math.PI - (2 * Math.PI * y) / Math.pow(2, zoom))));
    }

    /**
     * Longitude of the west edge of tile column x. Example: zoom 1, x 0 gives -180 and x 1 gives
     * 0.
     */
    double tileToLongitude(int x, int zoom) {
      return x / Math.pow(2, zoom) * 360 - 180;
    }
  }
}
