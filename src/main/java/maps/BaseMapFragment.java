/*
 * The base of the map screens (radar, satellite, lightning): inflates the screen's layout, puts a map
 * fragment into its map_container and hands the map to onMapReady, keeps the place the map is about
 * (the one chosen on the bus, else the saved place), the tile metadata of the radar and the shared
 * header, summary, loading, toolbar and locate-banner views. The subclasses fill in the hooks.
 */
package maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;

import app.weather.LocationPreferences;
import banner.StatusBanner;
import billing.SubscriptionState;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback {
    protected FragmentActivity activity;
    /** Null until the map is ready. */
    protected GoogleMap map;
    protected SupportMapFragment mapFragment;
    /** The place chosen on the splash bus; without one the saved place is shown. */
    protected final BehaviorSubject<JaldaViaLocation> selectedLocation = BehaviorSubject.create();
    /** The highest zoom the tiles exist for (metadata maxZoom); the overzoom provider scales above it. */
    public final BehaviorSubject<Integer> maxZoomLevel = BehaviorSubject.createDefault(8);

    // Radar and satellite
    protected boolean hdEnabled;
    protected String baseTilesUrl;
    protected LatLng boundsSouthWest, boundsNorthEast;
    protected float zoomLevel = 8;
    protected String layer;
    protected int minZoom, maxZoom;
    protected boolean isNetherlands;
    protected View headerView, summaryLayout, loadingView, overlayView;
    protected TextView headerSummaryText, locationButton;
    protected ImageView summaryIcon;
    protected TimeSlider timeSlider;

    // Lightning
    protected float defaultZoom = 8;
    protected boolean isFlashEnabled = true;
    protected boolean isLocationEnabled;
    protected View locationCard, locateBanner;
    protected TextView locationName, locateLabel, distanceText;
    protected ImageView locateIcon;

    private boolean showToolbar;

    public void setShowToolbar(boolean show) {
        showToolbar = show;
    }

    /** The layout of the screen; it holds a map_container for the map. */
    protected int getLayoutId() {
        return R.layout.fragment_google_maps_splash;
    }

    protected String getTitle() {
        return getTitleText();
    }

    protected String getTitleText() {
        return "";
    }

    public FragmentActivity getHostActivity() {
        return requireActivity();
    }

    /** The chosen place, else the saved place; null when there is neither. */
    public JaldaViaLocation getLocation() {
        JaldaViaLocation location = selectedLocation.hasValue() ? selectedLocation.getValue()
                : activity == null ? null : LocationPreferences.loadSavedLocation(activity);
        isNetherlands = location != null && "nl".equalsIgnoreCase(location.countryCode);
        return location;
    }

    public JaldaViaLocation currentLocation() {
        return getLocation();
    }

    public boolean isLocationSet() {
        return selectedLocation.hasValue();
    }

    /** Shows the place once there is one; until then the loading view stays. */
    public void requestLocation() {
        if (getLocation() == null) {
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            return;
        }
        onLocationResolved();
    }

    protected void onLocationResolved() {
        isLocationEnabled = getLocation() != null;
        updateLocationUi();
    }

    public void applyMetadata(Splash.Metadata metadata) {
        if (metadata == null) return;
        minZoom = metadata.minZoom;
        maxZoom = metadata.maxZoom;
        maxZoomLevel.onNext(metadata.maxZoom);
        if (metadata.bounds != null) {
            boundsSouthWest = new LatLng(metadata.bounds.s, metadata.bounds.w);
            boundsNorthEast = new LatLng(metadata.bounds.n, metadata.bounds.e);
        }
    }

    public void showSnackbar(int icon, int text, int duration, boolean tapToDismiss) {
        showSnackbarText(icon, getString(text), duration, tapToDismiss);
    }

    public void showSnackbarText(int icon, String text, int duration, boolean tapToDismiss) {
        StatusBanner.show(this, icon, text, duration, tapToDismiss, true);
    }

    public void showInfo(int icon, @Nullable String text, int duration, boolean tapToDismiss) {
        if (text != null) showSnackbarText(icon, text, duration, tapToDismiss);
    }

    /** The point the camera looks at, as the subclass counts it (an open panel shifts it). */
    protected LatLng getCameraTarget(GoogleMap map) {
        return map.getCameraPosition().target;
    }

    // --- lifecycle

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("show_tool_bar")) {
            showToolbar = getArguments().getBoolean("show_tool_bar");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(R.id.map_header);
        headerSummaryText = view.findViewById(R.id.header_summary_text);
        summaryLayout = view.findViewById(R.id.summary_layout);
        summaryIcon = view.findViewById(R.id.summary_icon);
        loadingView = view.findViewById(R.id.loading);
        overlayView = view.findViewById(R.id.map_overlay);
        timeSlider = view.findViewById(R.id.time_slider);
        locationCard = view.findViewById(R.id.location_card);
        locationName = view.findViewById(R.id.location_name);
        locateBanner = view.findViewById(R.id.locate_banner);
        locateIcon = view.findViewById(R.id.locate_icon);
        locateLabel = view.findViewById(R.id.locate_label);
        distanceText = view.findViewById(R.id.distance_text);
        Toolbar toolbar = view.findViewById(R.id.map_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
            toolbar.setTitle(getTitle());
        }
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setOnCameraIdleListener(() -> {
            zoomLevel = map.getCameraPosition().zoom;
            onMapIdle(new MapState(getCameraTarget(map), zoomLevel));
        });
        JaldaViaLocation location = getLocation();
        if (location == null) {
            requestLocation();
            return;
        }
        isLocationEnabled = true;
        updateFromLocation();
        updateLocationUi();
        moveToLocation(false);
        captureZoom();
        refreshOverlay(false);
        if (isResumed()) loadVisibleFlashes();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeOverlayUpdates();
        onShow();
        if (map != null) {
            onRefresh(false);
            if (getLocation() != null) loadVisibleFlashes();
        }
    }

    @Override
    public void onPause() {
        onHide();
        pauseOverlayUpdates();
        pauseFlashes();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        map = null;
        super.onDestroyView();
    }

    // --- radar and satellite hooks

    protected void onMapIdle(MapState state) {
    }

    protected void selectRadarLayer() {
    }

    protected void pauseOverlayUpdates() {
    }

    protected void resumeOverlayUpdates() {
    }

    protected void onRefresh(boolean locationChanged) {
    }

    protected void releaseResources() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    protected void updateFromLocation() {
    }

    public void updateMap(boolean reload) {
    }

    /** Shows the chosen or saved place again (after it changed). */
    public void centerOnLocation(boolean reload) {
        if (map == null) return;
        if (reload) {
            updateFromLocation();
        } else if (getLocation() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(getLocation().toLatLng(), zoomLevel));
        }
    }

    // --- lightning hooks

    /** The locate banner: back to the place. */
    public void centerOnLocation() {
        moveToLocation(true);
    }

    public void moveToLocation(boolean animate) {
    }

    protected void loadVisibleFlashes() {
    }

    protected void onState(SubscriptionState state) {
    }

    protected void refreshOverlay(boolean animate) {
    }

    protected void captureZoom() {
    }

    protected void updateLocationUi() {
        if (locationCard != null) locationCard.setVisibility(getLocation() != null ? View.VISIBLE : View.GONE);
    }

    protected void pauseFlashes() {
    }

    protected void clearOverlays() {
    }

    /** No place any more: the place card and banner go, and so does what was drawn for it. */
    public void clearLocation() {
        isLocationEnabled = false;
        if (locationCard != null) locationCard.setVisibility(View.GONE);
        if (locateBanner != null) locateBanner.setVisibility(View.GONE);
        clearOverlays();
    }
}
