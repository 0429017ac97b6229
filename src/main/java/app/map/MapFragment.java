/*
 * Shows an osmdroid map whose base tiles come from BoundedTileOverlay over MeteoTileSource, and
 * plays animated layer frames on top through AnimatedTileOverlay. loadMap fetches a map's metadata
 * with Volley; the response stores bounds, layers and mapId, limits zoom and scrolling, and calls
 * loadLayerTiles, after which startAnimation advances one frame per animHandler tick. Scrolls,
 * zooms and touches cancel pending work and re-request tiles through delayHandler and
 * retryLoadRunnable, gated by the touching flag. onViewCreated must run before anything that uses
 * mapView or progressBar; onResume registers for EventBus events and restarts playback, and
 * onPause cancels requests, timers and loaded tiles.
 */
package app.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.jaldavia.app.R;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.MapRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import de.greenrobot.event.EventBus;
import events.LocationChangedEvent;
import events.PreloadCompleteEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public class MapFragment extends Fragment {
	private static final String TAG = "MapFragment";

	private static final String KEY_MAP_CENTER = "mapCenter";
	private static final String KEY_CURRENT_LOCATION = "currentLocation";
	private static final String KEY_ZOOM = "mapZoom";

	protected org.osmdroid.views.MapView mapView;
	protected Button locationButton;
	ViewGroup mapContainer;
	protected ProgressBar progressBar;

	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the map; while set, scheduleRetry
	 * and loadLayerTiles do nothing.
	 */
	private boolean touching;


	public JaldaViaLocation currentLocation;

	GeoPoint mapCenter;
	int zoom = 8;

	private String mapId;

	/**
	 * Created once in onCreate and kept across view recreation; onViewCreated adds it to each new
	 * map view.
	 */
	protected AnimatedTileOverlay layerAnimator;

	/** Tags the banner of the map screen. */
	protected final AdListener adListener = new AdListener() {
	};

	private Handler animHandler = new Handler();
	/**
	 * Whether the frame timer should keep running; stopAnimation(false) leaves it set so onResume
	 * and resumeIfPaused restart the timer, while stopAnimation(true) clears it.
	 */
	protected boolean resumeAnimation = true;

	protected List<Map.Layer> layers = new ArrayList<Map.Layer>(16);
	private int layerIndex = 0;

	/**
	 * Volley's cancelAll(tag) matches tags by reference, so this private array marks the metadata
	 * requests this fragment sends.
	 */
	private byte[] requestTag = new byte[0];
	/**
	 * Set from the metadata response and passed to layerAnimator with each load; null until the
	 * first successful response.
	 */
	private BoundingBoxE6 bounds;

	protected View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onEditClick(v);
		}
	};
	private Handler delayHandler = new Handler();
	/**
	 * Re-posts itself every 250 ms while the map view is animating; otherwise it reloads tiles for the
	 * current layerIndex.
	 */
	private Runnable retryLoadRunnable = new Runnable() {
		@Override
		public void run() {
			if (mapView.isAnimating()) {
				Log.d(TAG, "MapView is animating");
				// If the mapview is animating, wait for animation to stop before loading tiles
				delayHandler.postDelayed(this, 250);
			} else {
				loadLayerTiles(layerIndex);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zoom = getDefaultZoom();
		if (savedInstanceState != null) {
			mapCenter = (GeoPoint) savedInstanceState.getSerializable(KEY_MAP_CENTER);
			zoom = savedInstanceState.getInt(KEY_ZOOM);
			currentLocation = savedInstanceState.getParcelable(KEY_CURRENT_LOCATION);
		}

		// Needs the activity for context and its cache directory, so it is built here rather than
		// when the fields are initialised.
		layerAnimator = new AnimatedTileOverlay(getActivity(), buildHttpClient());
	}

	protected int getDefaultZoom() {
		return 8;
	}

	/**
	 * Connect and read each time out after 5 seconds.
	 */
	private OkHttpClient buildHttpClient() {
		// The cache size passed is 20 * 1024 * 1024 = 20,971,520 bytes, in directory "a" under the
		// app cache dir. The host setting (Hosts) is applied to every tile URL.
		return new OkHttpClient.Builder()
			.connectTimeout(5, TimeUnit.SECONDS)
			.readTimeout(5, TimeUnit.SECONDS)
			.cache(new Cache(new File(getActivity().getCacheDir(), "a"), 20 * 1024 * 1024))
			.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
				.url(Hosts.rewrite(chain.request().url().toString())).build()))
			.build();
	}

	private void onEditClick(View view) {
		openEditFavorites();
	}

	protected org.osmdroid.views.MapView createMapView() {
		ITileSource originalSource = new MeteoTileSource("marble", 2, 10, null, "YOUR_ACCESS_TOKEN");
		BoundedTileOverlay tp = new BoundedTileOverlay(originalSource, null);

		org.osmdroid.views.MapView mapView = new org.osmdroid.views.MapView(
				getActivity().getApplicationContext(), 0,
				new DefaultResourceProxyImpl(getActivity().getApplicationContext()), tp);

		mapView.setMaxZoomLevel(10);
		mapView.setMinZoomLevel(2);

		// Every scroll or zoom event reposts the retry 250 ms ahead, and scheduleRetry drops the
		// earlier post, so a burst of events leads to one tile load after movement pauses.
		mapView.setMapListener(new MapListener() {
			@Override public boolean onScroll(ScrollEvent event) {
				scheduleRetry(250);
				return false;
			}

			@Override	public boolean onZoom(ZoomEvent event) {
				scheduleRetry(250);
				return false;
			}
		});

		return mapView;
	}

	protected void loadMap(final String mapId) {
		// Cancelling first keeps a late response for a previous mapId from overwriting the state
		// set for this one; stopAnimation(false) halts the timer but keeps resumeAnimation.
		GlobalRequestQueue.get().cancelAll(requestTag);
		stopAnimation(false);

		if (mapId == null) {
			// A null mapId lifts the zoom and scroll limits and hides the layer overlay; layers
			// keeps its old contents, but loadLayerTiles returns early while the overlay is
			// disabled.
			mapView.setMaxZoomLevel(null);
			mapView.setScrollableAreaLimit(null);
			layerAnimator.setEnabled(false);
			return;
		}

		MapRequest request = new MapRequest(mapId, new Response.Listener<Map>() {
			@Override
			public void onResponse(Map map) {
				// mapId changes only once metadata for it has arrived, so a failed request leaves
				// the previous map's id in place.
				MapFragment.this.mapId = mapId;

				Map.Metadata.Bounds mapBounds = map.metadata.bounds;
				bounds = new BoundingBoxE6(mapBounds.n, mapBounds.e, mapBounds.s, mapBounds.w);

				layers = map.layers;
				// With no layers, or once the fragment is detached, the new layer list and bounds
				// are stored but no tiles load and the view limits stay as before.
				if (!layers.isEmpty() && getActivity() != null) {
					layerIndex = 0;
					layerAnimator.setEnabled(true);

					loadLayerTiles(0);
					onLayerSelected(0, layers.get(0));

					applyMapMetadata(map);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				onMapError(volleyError);
			}
		});

		request.setTag(requestTag);

		GlobalRequestQueue.get().add(request);
	}

	protected void onLayerSelected(int layerIndex, Map.Layer layer) {}

	/** Shows or hides the radar frames over the map. */
	protected void setRadarVisible(boolean visible) {
		layerAnimator.setEnabled(visible);
		mapView.invalidate();
	}

	protected void onMapError(VolleyError volleyError) {}

	protected void redrawMap() {
		mapView.invalidate();
		resumeIfPaused();
	}

	protected void applyMapMetadata(Map map) {
		// The spinner stays up until PreloadCompleteEvent hides it.
		progressBar.setVisibility(View.VISIBLE);
		mapView.setMaxZoomLevel(map.metadata.maxZoom);
		mapView.setMinZoomLevel(map.metadata.minZoom);

		Map.Metadata.Bounds mapBounds = map.metadata.bounds;
		BoundingBoxE6 bounds = new BoundingBoxE6(mapBounds.n, mapBounds.e, mapBounds.s, mapBounds.w);
		mapView.setScrollableAreaLimit(bounds);
	}

	/**
	 * Started from the activity, so the result for request code 10 goes to the activity's
	 * onActivityResult, not this fragment's.
	 */
	protected void openEditFavorites() {
		getActivity().startActivityForResult(
			new Intent(getActivity(), EditFavoritesActivity.class), 10);
	}

	protected void showLocationName(JaldaViaLocation location) {
		if (location == null || location.name == null) {
			locationButton.setText("?");
		} else {
			locationButton.setText(location.name);
		}
	}

	protected void stopAnimation(boolean stopComplete) {
		animHandler.removeCallbacksAndMessages(null);
		if (stopComplete) {
			resumeAnimation = false;
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void scheduleRetry(int delay) {
		if (touching)
			return;

		// Only one retry is ever pending. Example: scroll events at 0, 100 and 200 ms give a
		// single load at 450 ms.
		delayHandler.removeCallbacksAndMessages(null);
		delayHandler.postDelayed(retryLoadRunnable, delay);
	}

	protected void resumeIfPaused() {
		Log.d(TAG, "Resume if paused: " + resumeAnimation);
		if (resumeAnimation)
			startAnimation();
	}

	protected void postLocationEvent(JaldaViaLocation location) {
		// Sticky: the fragment itself registers only in onResume, after the first post.
		EventBus.getDefault().postSticky(new LocationChangedEvent(location, false));
	}

	protected void setLocationButtonVisible(boolean visible) {
		if (locationButton != null) {
			locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void startAnimation() {
		// Removing pending posts first keeps just one frame chain alive even when this is called
		// repeatedly, as from redrawMap and from the runnable itself.
		animHandler.removeCallbacksAndMessages(null);
		if (layers.isEmpty())
			return;

		if (!isResumed())
			return;

		Log.d(TAG, "startAnimation");

		resumeAnimation = true;
		// One layer is a still map: it is shown again sooner.
		boolean isStaticMap = layers.size() == 1;

		// Each run advances one frame and reschedules through startAnimation, so three layers step
		// one frame every 1.5 s and a single layer is refreshed every 0.5 s, until resumeAnimation
		// is false or the fragment is no longer resumed.
		animHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int layerIndex = layerAnimator.advanceFrame();
				onLayerSelected(layerIndex, layers.get(layerIndex));
				if (resumeAnimation) {
					startAnimation();
				}
			}
		}, isStaticMap ? 500L : 1500L);
	}

	/**
	 * Does nothing while detached, while the user touches the map, with no layers, or when
	 * the overlay is disabled.
	 */
	protected void loadLayerTiles(int startFrom) {
		if (getActivity() == null)
			return;

		if (touching)
			return;

		if (layers.isEmpty())
			return;

		if (!layerAnimator.isEnabled())
			return;

		List<String> layerNames = new ArrayList<String>(layers.size());
		for (Map.Layer layer : layers) {
			layerNames.add(layer.layerName);
		}

		progressBar.setVisibility(View.VISIBLE);
		layerAnimator.loadTiles(mapId, mapView, layerNames, bounds);

		// Restarts the frame timer when it was only paused.
		resumeIfPaused();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();

		// The overlay list is copied before it is cleared so that each overlay can still be
		// detached afterwards.
		List<Overlay> overlays = new ArrayList<>(mapView.getOverlays());
		layerAnimator.clearTiles();
		mapView.getOverlays().clear();

		for (Overlay overlay : overlays)
			overlay.onDetach(mapView);
		mapView.onDetach();
		BitmapPool.getInstance().clearBitmapPool();
	}

	public void onEvent(LocationChangedEvent event) {
		// A repeated event for the same location id leaves the button text unchanged; the first
		// event always applies when currentLocation is null.
		if (currentLocation == null || !currentLocation.id.equals(event.location.id)) {
			currentLocation = event.location;
			showLocationName(currentLocation);
		}
	}

	/**
	 * EventBus calls this on the main thread, so it may touch views; it rewinds to the first frame
	 * and restarts playback if resumeAnimation allows.
	 */
	public void onEventMainThread(PreloadCompleteEvent event) {
		progressBar.setVisibility(View.GONE);

		Log.d(TAG, "Preload complete");

		layerAnimator.setFrame(0);
		redrawMap();
	}

	@Override public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Requests queued under either the fragment itself or requestTag are dropped.
		GlobalRequestQueue.get().cancelAll(this);
		GlobalRequestQueue.get().cancelAll(requestTag);
		delayHandler.removeCallbacksAndMessages(null);
		stopAnimation(false);
		// Pending retries, frame posts and loaded layer tiles are all released while paused;
		// resumeAnimation is left as it was.
		layerAnimator.clearTiles();
	}

	@Override public void onResume() {
		super.onResume();
		// mapCenter is non-null only after a restore or onSaveInstanceState; zoom is applied
		// first, the center is posted to follow it, and then cleared so later resumes keep the
		// user's position.
		if (mapCenter != null) {
			mapView.getController().setZoom(zoom);
			mapView.post(new Runnable() {
				@Override
				public void run() {
					// Set the center after zooming
					if (mapCenter != null) {
						mapView.getController().setCenter(mapCenter);
					}
					mapCenter = null;
				}
			});
		}
		if (resumeAnimation)
			startAnimation();
		// registerSticky also delivers the last sticky LocationChangedEvent right away, so a
		// location posted while paused still reaches onEvent.
		EventBus.getDefault().registerSticky(this);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		zoom = mapView.getZoomLevel();
		// Keeping the center in the field lets onResume re-centre this instance when it returns
		// without being recreated.
		mapCenter = (GeoPoint) mapView.getMapCenter();
		outState.putSerializable(KEY_MAP_CENTER, mapCenter);
		outState.putInt(KEY_ZOOM, zoom);
		outState.putParcelable(KEY_CURRENT_LOCATION, currentLocation);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		locationButton = view.findViewById(R.id.location_button);
		mapContainer = view.findViewById(R.id.map_container);

		mapView = createMapView();
		mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mapView.setMultiTouchControls(true);
		mapView.setMinZoomLevel(2);
		mapView.getController().setZoom(zoom);
		mapContainer.addView(mapView);

		progressBar = new ProgressBar(getActivity());
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);

		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.gravity = Gravity.CENTER;
		mapContainer.addView(progressBar, progressLayoutParams);

		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Don't load tiles while the user is touching the map
					delayHandler.removeCallbacksAndMessages(null);
					animHandler.removeCallbacksAndMessages(null);
					layerAnimator.clearTiles();
					touching = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					touching = false;
					delayHandler.removeCallbacksAndMessages(null);
					delayHandler.postDelayed(retryLoadRunnable, 1000);
				}
				// Returning false leaves the gesture to the map view.
				return false;
			}
		});

		if (locationButton != null) {
			ViewCompat.setElevation(locationButton, getResources().getDimension(R.dimen.default_elevation));
			locationButton.setOnClickListener(editClickListener);
		}

		// Added after the map view is set up, so layer frames are drawn over the base tiles.
		mapView.getOverlays().add(layerAnimator);
	}
}
