/*
 * The layers of the lightning map besides the strikes: the place (a marker) and the clouds (the
 * latest satellite frame as a tile overlay, from SatelliteFramesRequest), each shown or hidden as the
 * screen's switches say; without the lightning layer the strikes are cleared.
 */
package overlay;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.api.SatelliteFramesRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.SatelliteData;
import com.jaldavia.app.model.SatelliteFrame;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each update stores the location and both flags, redraws the location marker and then handles the
 * clouds. Until attachMap supplies a map, the marker and cloud steps do nothing.
 */
public class OverlayDelegate {
    private final Activity activity;
    private final Fragment fragment;
    private GoogleMap map;
    private FlashRenderer renderer;
    private Marker locationMarker;
    /**
     * showClouds creates this once and keeps it. Later calls only toggle its visibility, so the
     * satellite frames are not fetched again.
     */
    private TileOverlay clouds;
    private JaldaViaLocation location;
    /**
     * cloudsVisible holds the last requested cloud state, so an overlay that arrives after an
     * asynchronous request still matches the switch.
     */
    private boolean flashEnabled, locationEnabled, cloudsVisible;

    public OverlayDelegate(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void attachMap(GoogleMap map) {
        this.map = map;
    }

    public void setRenderer(FlashRenderer renderer) {
        this.renderer = renderer;
    }

    public void update(JaldaViaLocation location, boolean flashEnabled, boolean locationEnabled, boolean clouds) {
        this.location = location;
        this.flashEnabled = flashEnabled;
        this.locationEnabled = locationEnabled;
        redraw();
        setCloudsVisible(clouds, locationEnabled);
    }

    /**
     * Removing the old marker first keeps at most one location marker on the map. The marker stays
     * null when there is no location or the place layer is off.
     */
    public void redraw() {
        if (map == null) return;
        if (locationMarker != null) locationMarker.remove();
        locationMarker = location != null && locationEnabled
                ? map.addMarker(new MarkerOptions().position(location.toLatLng())) : null;
        if (!flashEnabled && renderer != null) renderer.reset();
    }

    public void setCloudsVisible(boolean visible, boolean locationEnabled) {
        // This is stored before anything else, so showClouds uses the newest state even if the
        // switch changed while the request ran.
        cloudsVisible = visible;
        if (clouds != null) {
            clouds.setVisible(visible);
        } else if (visible && map != null && location != null && fragment.isAdded()) {
            SatelliteFramesRequest request = new SatelliteFramesRequest(location.id,
                    "nl".equalsIgnoreCase(location.countryCode) ? "satellite" : "satellite-world", this::showClouds, error -> { });
            request.setTag(this);
            // Cancelling everything with this tag before adding leaves at most one pending frames
            // request from this delegate.
            GlobalRequestQueue.get().cancelAll(this);
            GlobalRequestQueue.get().add(request);
        }
    }

    private void showClouds(SatelliteData data) {
        // Nothing is added for an answer that arrives after the overlay exists, while the activity
        // is finishing, or with no frames.
        if (map == null || clouds != null || activity.isFinishing() || data.data == null || data.data.isEmpty()) return;
        // The last frame counts as the latest: with three frames, index 2 is shown.
        SatelliteFrame latest = data.data.get(data.data.size() - 1);
        String template = data.metadata.endpoint.replace("{t}", latest.layername);
        clouds = map.addTileOverlay(new TileOverlayOptions().zIndex(0.5f).tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    // For the tile x=3, y=5 at zoom 7, {z} becomes 7, {x} becomes 3 and {y}
                    // becomes 5.
                    return new URL(template.replace("{z}", String.valueOf(zoom))
                            .replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)));
                } catch (MalformedURLException e) {
                    // A null URL means the provider has no tile for that spot.
                    return null;
                }
            }
        }));
        clouds.setVisible(cloudsVisible);
    }
}
