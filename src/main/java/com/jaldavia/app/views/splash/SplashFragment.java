/*
 * Shows a precipitation map with a slide-in details drawer that holds a precipitation chart and an
 * alert summary for a selected location. The location comes from the arguments or the saved state
 * and is announced in onActivityCreated. showLocationName recenters the map, moves the pointer
 * overlay and posts fetchSplash, whose response in onSplashLoaded fills the chart, the alert text
 * and the colors, then loads the "forecast" map. Chart positions and map frames stay in step
 * through precipLayers, which is rebuilt both when a splash arrives and when map metadata is
 * applied, so either response may come first. Requests tagged with the fragment are cancelled on
 * pause and destroy.
 */
package com.jaldavia.app.views.splash;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import app.map.LocationPointerOverlay;
import app.map.MapFragment;
import billing.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class SplashFragment extends MapFragment {
    /**
     * Inflated in onCreateView. The root must be a DrawerLayout because the result is cast to one.
     */
    private final int layoutResId;
    private DrawerLayout drawerLayout;
    private LinearLayout bannerContainer;
    private LocationPointerOverlay locationOverlay;
    private View controlsBar;
    private CheckBox playPauseCheckBox;
    private FluidPrecipChart precipChart;
    private ImageView expandButton;
    private ImageView collapseButton;
    private View detailsView;
    private View graphContainer;
    private Button precipAmountButton;
    private View infoButton;
    private ImageView iconView;
    private TextView alertText;
    private TextView imageTimeText;
    private View splashGroup;

    /**
     * Replaced in showLocationName. It can stay null if neither bundle held it.
     */
    private JaldaViaLocation selectedLocation;

    private Map map;

    private boolean radarVisible = true;

    private String layerName = "rad";

    /**
     * True while the details drawer is open. It is set by the drawer listener, reopens the drawer
     * on resume and blocks info-button clicks.
     */
    private boolean showForecast = false;

    /**
     * Null until a splash response arrives and cleared again at each new fetch. showPrecipIndex
     * and applyMapMetadata skip work while it is null.
     */
    private List<Splash.Precip> precipList;
    /**
     * Saved with the instance state, so zoomToLocationOnce does not zoom again after re-creation.
     */
    private boolean zoomedToLocation = false;
    /**
     * Lets a red or orange summary open the drawer automatically once, even across re-creation.
     */
    private boolean initialOpen = true;
    private SubscriptionManager subscriptionManager;
    /**
     * Reused buffer for pixel conversions in showLocationName.
     */
    private Point scratchPoint = new Point();
    /**
     * Its object identity serves as a Volley cancel tag in onPause.
     */
    private byte[] requestTag = new byte[0];
    private Handler handler = new Handler();
    /**
     * Holds the map layer for each precipitation entry at the same index as in precipList. An
     * entry is null where no layer has that name.
     */
    private List<Map.Layer> precipLayers = new ArrayList<>(16);

    public SplashFragment() {
        this(R.layout.fragment_splash);
    }

    public SplashFragment(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Returns null for an index past the end: with 3 mapped layers, index 3 gives null. Callers
     * must pass a non-negative index.
     */
    @Nullable
    private Map.Layer getLayerAt(int index) {
        if (index > precipLayers.size() - 1) {
            return null;
        }
        return precipLayers.get(index);
    }

    private boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(detailsView);
    }

    /**
     * Ignored while the drawer is already open.
     */
    private void onInfoButtonClick(View view) {
        if (!showForecast) {
            openDetails();
        }
    }

    /**
     * Cancels any pending splash request, then drops the old data so stale chart indices are not
     * used. The new request passes its result to onSplashLoaded, and a failed request leaves
     * precipList and map null.
     */
    private void fetchSplash(JaldaViaLocation location) {
        GlobalRequestQueue.get().cancelAll(this);
        map = null;
        precipList = null;
        Request<Splash> request = new SplashRequest(location, new Response.Listener<Splash>() {
            @Override
            public void onResponse(Splash response) {
                onSplashLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The fragment tag lets cancelAll(this) in fetchSplash, onPause and onDestroy drop this
        // request.
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    /**
     * Creates a SplashFragment for the given location.
     *
     * @param selectedLocation The location to load splash for.
     * @param showLocationSelector whether the location selector is shown.
     * @return the instance of the newly created SplashFragment.
     */
    public static SplashFragment newInstance(JaldaViaLocation selectedLocation, boolean showLocationSelector) {
        Bundle arguments = new Bundle();
        // These keys match the ones restoreState reads, which receives these arguments on first
        // creation.
        arguments.putParcelable("selectedLocation", selectedLocation);
        arguments.putBoolean("showLocationSelector", showLocationSelector);
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Called with the arguments on first creation and with saved state afterwards, so both bundles
     * must use the same keys. A key the bundle lacks keeps the field's current value.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Unlike the reads below, this one has no fallback, so a bundle without the key sets
            // the location to null.
            selectedLocation = savedInstanceState.getParcelable("selectedLocation");
            // The arguments from newInstance carry none of these keys, so on first creation the
            // field initializers stay in effect.
            layerName = savedInstanceState.getString("layerName", layerName);
            showForecast = savedInstanceState.getBoolean("showForecast", showForecast);
            zoomedToLocation = savedInstanceState.getBoolean("zoomedToLocation", zoomedToLocation);
            initialOpen = savedInstanceState.getBoolean("initialOpen", initialOpen);
        }
    }

    private void clearBanner() {
        bannerContainer.removeAllViews();
    }

    private void zoomToLocationOnce() {
        if (!zoomedToLocation) {
            mapView.getController().setZoom(8);
            zoomedToLocation = true;
        }
    }

    /**
     * Adds a banner only while the container is empty, so repeated resumes do not stack ads, and
     * only while an activity is attached.
     */
    private void loadBannerAd() {
        FragmentActivity activity = getActivity();
        if (bannerContainer.getChildCount() == 0 && activity != null) {
            bannerContainer.addView(Ads.createAdView(activity,
                    Ads.buildAdRequest(getContext(), null, null, null).build(),
                    bannerContainer, R.string.zone_splash_atf, adListener));
        }
    }

    private void openDetails() {
        drawerLayout.openDrawer(detailsView);
    }

    /**
     * Writes the layer time both on the map pointer overlay and in the time label, and makes the
     * label visible if it is not.
     */
    private void showLayerTime(Map.Layer layer) {
        locationOverlay.setText(layer.getTime());
        imageTimeText.setText(layer.getTime());
        if (imageTimeText.getVisibility() != View.VISIBLE) {
            imageTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the precipitation at the given index, if the index is an understandable index in the precipitationList
     *
     * @param index the index the precipitation needs to be shown for
     */
    private void showPrecipIndex(int index) {
        if (precipList != null) {
            // indexOf gives -1 for a layer missing from precipLayers, and this range check turns
            // that into a no-op. With 5 entries, index 5 is skipped too.
            if (index > -1 && index < precipList.size()) {
                precipChart.setAnimationIndex(index);
                precipAmountButton.setText(getString(R.string.precip_amount, precipList.get(index).precipAmount));
            }
        }
    }

    /**
     * A layer's position in precipLayers equals its chart index, so the chart marker and the
     * amount follow the map frame.
     */
    private void showLayer(Map.Layer layer) {
        showLayerTime(layer);
        int index = precipLayers.indexOf(layer);
        showPrecipIndex(index);
        showLayerTime(layer);
    }

    private void onSplashLoaded(Splash splash) {
        // A missing list becomes an empty one, for the chart and the later loops.
        precipList = splash.precip;
        if (precipList == null) {
            precipList = new ArrayList<>();
        }
        precipChart.setPrecipitation(precipList);
        // layers, inherited from MapFragment, may still be null before any map metadata arrives.
        // An empty list lets mapPrecipToLayers run and leaves every precipLayers entry null until
        // applyMapMetadata maps them again.
        if (layers == null) {
            layers = new ArrayList<>();
        }

        mapPrecipToLayers(precipList);

        String message;
        String text = splash.summary.text;
        // The summary text selects a string resource named "splash_" plus the text; getIdentifier
        // returns 0 when there is none, and the raw text is shown instead. For example, text
        // "rain" looks up splash_rain and formats it with the summary time.
        int id = getResources().getIdentifier("splash_" + text, "string", getActivity().getPackageName());
        if (id != 0) {
            message = getResources().getString(id, splash.summary.time);
        } else {
            message = text;
        }
        alertText.setText(message);
        infoButton.setVisibility(View.VISIBLE);
        // Red and orange both open the drawer, but only while initialOpen holds and the drawer is
        // closed, and they differ only in background. Any other color, including null, shows the
        // inactive icon.
        if ("red".equals(splash.summary.color)) {
            if (initialOpen && !isDrawerOpen()) {
                initialOpen = false;
                openDetails();
            }
            iconView.setImageResource(R.drawable.ic_splash);
            infoButton.setBackgroundResource(R.drawable.splash_active_background);
        } else if ("orange".equals(splash.summary.color)) {
            if (initialOpen && !isDrawerOpen()) {
                initialOpen = false;
                openDetails();
            }
            iconView.setImageResource(R.drawable.ic_splash);
            infoButton.setBackgroundResource(R.drawable.splash_warning_background);
        } else {
            iconView.setImageResource(R.drawable.ic_no_splash);
            infoButton.setBackgroundResource(R.drawable.splash_inactive_background);
        }

        // If map metadata arrives later, applyMapMetadata re-runs mapPrecipToLayers against the
        // new layers.
        loadMap("forecast");
    }

    /**
     * Maps each entry of the precipitationList to the map layer with the same layer name.
     *
     * @param precipitationList the raw list of precipitation over a timespan
     */
    private void mapPrecipToLayers(List<Splash.Precip> precipitationList) {
        // A fresh list keeps each entry at its precipitationList index. When several layers share
        // a name, the last one wins.
        precipLayers = new ArrayList<Map.Layer>(precipitationList.size());
        // A name index over the current layers avoids scanning layers once for every precipitation
        // entry. A name that is not found yields a null entry, which getLayerAt callers skip.
        SimpleArrayMap<String, Map.Layer> layerNameMap = new ArrayMap<>(layers.size());
        for (Map.Layer layer : layers) {
            layerNameMap.put(layer.layerName, layer);
        }

        for (int index = 0; index < precipitationList.size(); index++) {
            Map.Layer layer = layerNameMap.get(precipitationList.get(index).layerName);
            precipLayers.add(index, layer);
        }

    }

    /**
     * The hosting activity must implement SplashFragmentCallbacks, as SplashActivity does, or the
     * cast throws ClassCastException.
     */
    public SplashFragmentCallbacks getCallbacks() {
        return (SplashFragmentCallbacks) getActivity();
    }

    @Override
    protected void onLayerSelected(int layerIndex, Map.Layer layer) {
        if (isDrawerOpen()) {
            showLayer(layer);
        } else {
            showLayerTime(layer);
        }
    }

    @Override
    protected void redrawMap() {
        super.redrawMap();
        showPrecipIndex(0);
        precipChart.setEnabled(true);
        precipChart.invalidate();
    }

    @Override
    protected void applyMapMetadata(Map map) {
        super.applyMapMetadata(map);
        precipChart.setEnabled(false);
        precipChart.invalidate();
        // Removing and then re-adding puts the pointer overlay last in the overlay list, so
        // osmdroid draws it above layers the superclass may have added.
        mapView.getOverlays().remove(locationOverlay);
        mapView.getOverlays().add(locationOverlay);
        ViewCompat.postInvalidateOnAnimation(mapView);
        // The layer objects may have changed, so entries are matched again. This is skipped before
        // the first splash.
        if (precipList != null) {
            mapPrecipToLayers(precipList);
        }
    }

    @Override
    protected void showLocationName(final JaldaViaLocation newLocation) {
        // The drawer listener passes selectedLocation, which can be null.
        if (newLocation == null) {
            return;
        }
        super.showLocationName(newLocation);

        // With the drawer closed, the map just centers on the location once the posted runnable
        // runs.
        if (!drawerLayout.isDrawerOpen(detailsView)) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.getController().setCenter(new GeoPoint(newLocation.latitude, newLocation.longitude));
                }
            });
        } else {
            // With the drawer open, the map zooms fully in and the animation target moves down by
            // half the details view's height. A 600 px tall view moves the center 300 px lower, so
            // the marker appears 300 px above the map's center.
            mapView.getController().setZoom(mapView.getMaxZoomLevel());
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    GeoPoint point = new GeoPoint(newLocation.latitude, newLocation.longitude);
                    mapView.getProjection().toPixels(point, scratchPoint);
                    scratchPoint.y += detailsView.getHeight() / 2;
                    mapView.getProjection().fromPixels(scratchPoint.x, scratchPoint.y, point);
                    mapView.getController().animateTo(point);
                }
            });
        }
        selectedLocation = newLocation;
        locationOverlay.setLocation(newLocation.latitude, newLocation.longitude);
        ViewCompat.postInvalidateOnAnimation(mapView);
        // Posted after the map movements above, so it runs after them on the same queue.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                fetchSplash(newLocation);
            }
        });
    }

    @Override
    protected void loadLayerTiles(int layerIndex) {
        if (getActivity() == null) {
            return;
        }
        super.loadLayerTiles(layerIndex);
        precipChart.setEnabled(false);
        precipChart.invalidate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no restored location, nothing is loaded here.
        if (selectedLocation != null) {
            postLocationEvent(selectedLocation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the newInstance arguments. Later creations read the saved state
        // that onSaveInstanceState writes under the same keys.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        setHasOptionsMenu(true);
        subscriptionManager = SubscriptionManager.Companion.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.splash, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) inflater.inflate(layoutResId, container, false);
        return drawerLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalRequestQueue.get().cancelAll(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            getCallbacks().openHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Drops pending handler callbacks and in-flight requests, so no response updates the views
        // while paused.
        handler.removeCallbacksAndMessages(null);
        GlobalRequestQueue.get().cancelAll(this);
        GlobalRequestQueue.get().cancelAll(requestTag);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (subscriptionManager.hasAds()) {
            loadBannerAd();
        } else {
            clearBanner();
        }
        // resumeAnimation comes from MapFragment. If the checked state changes, the box's listener
        // starts or stops the animation.
        playPauseCheckBox.setChecked(resumeAnimation);
        super.onResume();
        loadMap("forecast");
        // Reopens a drawer that was open before, for example after rotation, 250 ms later. The
        // runnable checks again that the fragment is still resumed and the views exist.
        if (showForecast && !drawerLayout.isDrawerOpen(detailsView)) {
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed() || detailsView == null || drawerLayout == null) {
                        return;
                    }
                    drawerLayout.openDrawer(detailsView);
                }
            }, 250);
        }
        zoomToLocationOnce();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads.
        outState.putParcelable("selectedLocation", selectedLocation);
        outState.putString("layerName", layerName);
        outState.putBoolean("showForecast", showForecast);
        outState.putBoolean("zoomedToLocation", zoomedToLocation);
        outState.putBoolean("initialOpen", initialOpen);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandButton = view.findViewById(R.id.expand);
        bannerContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        controlsBar = view.findViewById(R.id.controls_bar);
        playPauseCheckBox = (CheckBox) view.findViewById(R.id.play_pause);
        detailsView = view.findViewById(R.id.details);
        collapseButton = (ImageView) view.findViewById(R.id.collapse);
        graphContainer = view.findViewById(R.id.graph_container);
        precipChart = (FluidPrecipChart) view.findViewById(R.id.precip_chart);
        precipAmountButton = (Button) view.findViewById(R.id.precip_amount);
        infoButton = view.findViewById(R.id.info_button);
        iconView = (ImageView) view.findViewById(R.id.icon);
        alertText = (TextView) view.findViewById(R.id.alert);
        imageTimeText = (TextView) view.findViewById(R.id.image_time);
        splashGroup = view.findViewById(R.id.splash_group);

        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // 20 dp in pixels, used as a negative right margin so the expand button extends 20 dp past
        // the right edge.
        final float expandButtonRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Scratch array reused on every slide event for screen positions.
        final int[] location = new int[2];
        collapseButton.setVisibility(View.GONE);
        graphContainer.setAlpha(0f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            // Records whether the expand and collapse buttons have been swapped during the current
            // slide.
            private boolean buttonsHidden = false;

            @Override
            public void onDrawerClosed(View drawerView) {
                // Undoes the slide effects and slides the expand button back in from one button
                // width to the right. Recentering through showLocationName also fetches the splash
                // again.
                progressBar.setTranslationY(0);
                buttonsHidden = false;
                showForecast = false;
                collapseButton.setRotation(0);
                expandButton.setTranslationX(expandButton.getWidth());
                expandButton.animate().translationX(0);
                expandButton.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.INVISIBLE);
                graphContainer.setAlpha(0f);
                showLocationName(selectedLocation);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                showForecast = true;
                collapseButton.animate().rotation(180);
                buttonsHidden = false;
                // After 180 ms, showLocationName sees the drawer open and recenters with the
                // offset.
                detailsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLocationName(selectedLocation);
                    }
                }, 180);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Pauses the map animation and lifts the progress bar by up to half the details
                // height as slideOffset goes from 0 to 1.
                stopAnimation(false);
                progressBar.setTranslationY(-detailsView.getHeight() / 2 * slideOffset);
                expandButton.getLocationOnScreen(location);
                int expandButtonLeft = location[0];
                collapseButton.getLocationOnScreen(location);
                if (!buttonsHidden) {
                    if (location[0] <= expandButtonLeft) {
                        // the collapse button has reached the expand button, swap their visibility
                        expandButton.setVisibility(View.INVISIBLE);
                        buttonsHidden = true;
                        collapseButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (location[0] <= expandButtonLeft) {
                        // The graph fades in as the collapse button passes the expand button,
                        // reaching full alpha after half the expand button's width. With an 80 px
                        // button, 20 px past gives 20/40 = 0.5; the max keeps it from fading back
                        // during the slide.
                        float alpha = Math.min(1f, (float) (expandButtonLeft - location[0]) / (expandButton.getWidth() / 2));
                        graphContainer.setAlpha(Math.max(alpha, graphContainer.getAlpha()));
                    } else if (slideOffset == 0) {
                        onDrawerClosed(drawerView);
                    }
                }
                controlsBar.setAlpha(1f - slideOffset);
                splashGroup.setAlpha(1f - slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // State 0 is DrawerLayout.STATE_IDLE. Once the drawer settles open, the graph is
                // forced fully visible in case the slide stopped short of alpha 1.
                if (newState == 0 && drawerLayout.isDrawerOpen(detailsView)) {
                    graphContainer.setAlpha(1f);
                }
            }
        });
        // The details width is the screen width plus 20 dp, rounded by adding 0.5 before
        // truncating. At 1080 px and 20 dp = 52.5 px, the width is 1133.
        int detailsWidth = (int) (getResources().getDisplayMetrics().widthPixels + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()) + 0.5f);
        detailsView.getLayoutParams().width = detailsWidth;
        detailsView.requestLayout();
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.close();
            }
        });
        // Each draw is cancelled until the details view has a height. The listener then sets the
        // expand button's bottom margin to that height minus the button's (400 - 48 = 352 px) and
        // removes itself.
        expandButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (detailsView.getHeight() > 0) {
                    expandButton.getViewTreeObserver().removeOnPreDrawListener(this);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expandButton.getLayoutParams();
                    params.bottomMargin = detailsView.getHeight() - expandButton.getHeight();
                    params.rightMargin = (int) (-expandButtonRightMargin + 0.5f);
                    expandButton.requestLayout();
                    if (drawerLayout.isDrawerOpen(detailsView)) {
                        graphContainer.setAlpha(1f);
                    }
                }
                return false;
            }
        });
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(detailsView);
            }
        });
        // applyMapMetadata later moves this overlay back to the top of the list.
        locationOverlay = new LocationPointerOverlay(getActivity());
        mapView.getOverlays().add(locationOverlay);
        precipChart.setListener(new FluidPrecipChart.PrecipListener() {
            @Override
            public void onIndexChanged(int index) {
                Map.Layer layer = getLayerAt(index);
                if (layer != null) {
                    showLayer(layer);
                    int layerIdx;
                    layerIdx = layers.indexOf(layer);
                    if (layerIdx > -1) {
                        layerAnimator.setFrame(layerIdx);
                    }
                }
                showPrecipIndex(index);
            }

            @Override
            public void onTouchStart() {
                // Pauses while the chart is touched. On release, playback resumes only if the play
                // box is checked.
                stopAnimation(true);
            }

            @Override
            public void onTouchEnd() {
                resumeAnimation = playPauseCheckBox.isChecked();
                resumeIfPaused();
            }
        });
        precipChart.setLayerType(View.LAYER_TYPE_NONE, null);
        // The alert and the info button stay empty and hidden until onSplashLoaded fills them.
        alertText.setText(null);
        infoButton.setBackgroundResource(R.drawable.splash_inactive_background);
        TextView infoButtonTitle = (TextView) infoButton.findViewById(R.id.button_title);
        infoButtonTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        infoButton.setVisibility(View.INVISIBLE);
        playPauseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startAnimation();
                } else {
                    stopAnimation(true);
                }
            }
        });
        setRadarVisible(radarVisible);
        infoButton.setOnClickListener(this::onInfoButtonClick);
    }

    /**
     * The hosting activity implements this interface, and getCallbacks casts to it.
     */
    public interface SplashFragmentCallbacks {
        void openHelp();
    }
}
