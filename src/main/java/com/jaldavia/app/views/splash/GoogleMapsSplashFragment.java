/*
 * Shows a precipitation radar map for the chosen location. Each load clears the overlays, then
 * requests either last-hour data or the forecast splash, depending on which layer radio button is
 * checked. It then loops through the returned frames on a handler. Each frame either switches
 * between per-layer tile overlays built from the metadata endpoint template or, in HD mode, swaps
 * the image of a single ground overlay whose images are fetched and cached by URL. The animator,
 * the chart listener and the marker label all read the shared precipList, and the loop stops
 * rescheduling whenever the fragment is not user-visible.
 */
package com.jaldavia.app.views.splash;

import app.weather.Analytics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.R;
import com.jaldavia.app.OverzoomTileProvider;
import com.jaldavia.app.api.SplashLastHourRequest;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.model.Splash1HourAgo;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import timber.log.Timber;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import banner.StatusBanner;
import maps.BaseMapFragment;
import maps.MapState;

/**
 * Implements the chart listener so that dragging the precipitation chart jumps the animation to
 * that frame through onIndexChanged; a touch on the chart stops the loop.
 */
public class GoogleMapsSplashFragment extends BaseMapFragment implements FluidPrecipChart.PrecipListener {

    /**
     * The last splash applied. Its summary coordinates are compared with the next splash's to
     * decide whether the header must be redrawn even when the summary string is unchanged.
     */
    private Splash currentSplash;
    private Marker precipMarker;
    /**
     * Frames from the latest response of either request, replaced whole on each load. Indexed by
     * the animator and by onIndexChanged.
     */
    private List<Splash.Precip> precipList;
    /**
     * Decoded once in initPaints and reused for every label icon, so createLabelIcon needs
     * initPaints to have run first.
     */
    private Bitmap markerBitmap;
    private Paint textPaint, bitmapPaint;
    /**
     * Set after layout to a third of the map's height beyond the slide panel's height.
     * panCameraToMarker adds it and getCameraTarget subtracts it, so the two conversions cancel
     * out.
     */
    private int mapOffsetY;
    /**
     * While paused, a pan request is recorded in pendingCameraUpdate and replayed once by
     * resumeOverlayUpdates.
     */
    private boolean paused = false, pendingCameraUpdate = false;
    /**
     * Tile overlays keyed by frame layer name. Built lazily as frames are shown, reused on later
     * passes, and emptied by resetOverlays.
     */
    private HashMap<String, TileOverlay> tileOverlays = new HashMap<>();
    private TileOverlay tileOverlay;
    /**
     * The single HD overlay, created by the first image shown and removed by resetOverlays.
     */
    private GroundOverlay groundOverlay;

    View slidePanel;
    FluidPrecipChart precipChart;
    ImageView statusIcon;
    TextView summaryText;
    TextView timeText;
    protected TextView timeLabel;
    protected View toggleView;
    protected RadioGroup layerGroup;
    protected RadioButton firstRadioButton, secondRadioButton;
    protected CheckBox layerCheckBox;
    /**
     * Carries only the frame loop. stopAnimation removes every callback and message on it, so
     * anything else posted here would be dropped too.
     */
    protected final Handler handler = new Handler();
    /**
     * Kept separate from handler so that stopping the animation does not cancel the 5 second
     * reload scheduled after an empty response. releaseResources clears it.
     */
    private final Handler delayHandler = new Handler();
    protected FrameAnimator defaultAnimator;
    /**
     * Both fields start as the same PrecipAnimator. fetchLastHour and fetchSplash only send
     * requests while animator is a PrecipAnimator.
     */
    protected FrameAnimator animator = defaultAnimator = new PrecipAnimator();
    public final static LatLng DEFAULT_CENTER = new LatLng(52.1561, 5.3878);
    /**
     * HD frame descriptors keyed by image URL. Filled by loadOverlayImage callbacks and cleared
     * with the other overlays on every load.
     */
    private final HashMap<String, BitmapDescriptor> overlayCache = new HashMap<>();
    /**
     * When true, label icons are the plain marker bitmap, animatePanel does nothing, and the
     * toggle, slide panel, time label and summary are never made visible here.
     */
    protected boolean useFallbackMarker = false;
    /**
     * Holds the location subscription made in onCreate. onDestroy disposes it before the
     * superclass teardown.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Puts the flag in the arguments under "show_tool_bar"; BaseMapFragment reads it back.
     */
    public static GoogleMapsSplashFragment newInstance(boolean showToolBar) {
        Bundle args = new Bundle();
        args.putBoolean("show_tool_bar", showToolBar);
        GoogleMapsSplashFragment fragment = new GoogleMapsSplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The marker bitmap is decoded only on the first call, but both paints are rebuilt on every
     * call. Called from onActivityCreated, so activity must already be set.
     */
    private void initPaints() {
        if (markerBitmap == null)
            markerBitmap = drawableToBitmap(ContextCompat.getDrawable(activity, R.drawable.marker));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(activity, android.R.color.white));
        // Text size is in pixels and also sets the height of the label strip that createLabelIcon
        // reserves under the pin.
        textPaint.setTextSize(40);
        textPaint.setShadowLayer(2, 0, 0, Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    /**
     * Open means exactly zero translation, which is where animatePanel(true, ...) slides it.
     * Closing translates it by its full width.
     */
    private boolean isPanelOpen() {
        return slidePanel.getTranslationX() == 0;
    }

    /**
     * A layer switch reloads with both flags false: queued requests are not cancelled, and
     * onSplashLoaded neither moves the camera nor updates the panel.
     */
    private void onLayerGroupChanged(RadioGroup group, int checkedId) {
        loadData(false, false);
    }

    @Override
    protected void selectRadarLayer() {
        // Checking the second button fires the group listener only if the check changes, and that
        // listener reloads the data.
        secondRadioButton.setChecked(true);
    }

    /**
     * Receives locations from the splash publisher subscribed in onCreate, stores them in
     * selectedLocation, then runs updateMap with a full reload.
     */
    private void onLocationChanged(JaldaViaLocation jaldaViaLocation) {
        Timber.d("Going to %f,%f at zoomLevel %f", jaldaViaLocation.latitude, jaldaViaLocation.longitude,
                jaldaViaLocation.zoomLevel);
        selectedLocation.onNext(jaldaViaLocation);
        updateFromLocation();
    }

    private void onCheckBoxClicked(View view) {
        toggleAnimation((CheckBox) view);
    }

    public void openFavorites() {
        // Request code 1 for the favourites editor; no result handling is in this class.
        startActivityForResult(new Intent(activity, EditFavoritesActivity.class), 1);
    }

    private void onFavoritesClicked(View view) {
        openFavorites();
    }

    @Override
    protected void onRefresh(boolean locationChanged) {
        loadData(false, false);
    }

    /**
     * Only asks for a location once one has been set, so nothing happens before the first
     * resolution.
     */
    public void refreshIfVisible() {
        if (isLocationSet())
            requestLocation();
    }

    @Override
    protected void pauseOverlayUpdates() {
        // Only camera pans are deferred while paused; the frame loop keeps running.
        paused = true;
    }

    protected void resetOverlays() {
        // Stopping the loop and rewinding the animator first means no queued tick shows a frame
        // against overlays that are being removed here.
        stopAnimation();
        animator.reset();

        if (groundOverlay != null) {
            groundOverlay.remove();
            groundOverlay = null;
        }
        overlayCache.clear();

        if (tileOverlays != null) {
            for (TileOverlay overlay : tileOverlays.values()) {
                overlay.remove();
            }
            tileOverlays.clear();
        }
    }

    @Override
    protected void resumeOverlayUpdates() {
        // Clears pendingCameraUpdate before panning, so a pan deferred several times still runs
        // only once.
        paused = false;

        if (pendingCameraUpdate) {
            pendingCameraUpdate = false;
            panCameraToMarker();
        }
    }

    /**
     * Contract for the frame loop: run advances one frame and reschedules itself on handler,
     * showFrame jumps directly to a frame, and reset rewinds before new data arrives.
     */
    public interface FrameAnimator extends Runnable {
        void showFrame(Integer i);

        void reset();
    }

    @Override
    protected void onLocationResolved() {
        super.onLocationResolved();
        JaldaViaLocation location = getLocation();

        if (location == null)
            return;

        locationButton.setText(location.name);
        loadData(loadingView.getVisibility() == View.GONE,
                loadingView.getVisibility() == View.GONE);
    }

    /**
     * Pending ticks are always cleared first so two loops never run together. When not
     * user-visible, it stops there and the checkbox stays unchecked.
     */
    protected void startAnimation() {
        stopAnimation();

        if (!getUserVisibleHint())
            return;

        // setChecked does not fire the checkbox's click listener, so this cannot re-enter
        // toggleAnimation.
        layerCheckBox.setChecked(true);
        handler.post(animator);
    }

    protected void stopAnimation() {
        layerCheckBox.setChecked(false);
        // Passing null removes every callback and message on handler, not just the animator.
        handler.removeCallbacksAndMessages(null);
    }

    void toggleAnimation(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    protected void reloadData() {
        loadData(true, true);
    }

    /**
     * The checked radio button chooses the source. With neither button checked, overlays are still
     * reset but nothing is requested. cancelRequests first drops every queued request tagged with
     * this fragment.
     */
    protected void loadData(boolean firstShot, boolean cancelRequests) {
        if (cancelRequests) {
            GlobalRequestQueue.get().cancelAll(this);
        }
        resetOverlays();

        switch (layerGroup.getCheckedRadioButtonId()) {
            case R.id.firstRadioButton:
                fetchLastHour();
                break;
            case R.id.secondRadioButton:
                fetchSplash(firstShot, cancelRequests);
                break;
        }
    }

    private void fetchLastHour() {
        if (getLocation() == null || !(animator instanceof PrecipAnimator))
            return;

        // A failed last-hour request is reported as a failed forecast request is.
        Request<Splash1HourAgo> request = new SplashLastHourRequest(getLocation(), hdEnabled, this::onLastHourLoaded,
                this::onSplashError);
        // Bypasses Volley's response cache so each load gets fresh frames.
        request.setShouldCache(false);
        // The tag lets cancelAll(this) in loadData drop this request.
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    private void fetchSplash(boolean firstShot, boolean cancelRequests) {
        if (getLocation() == null || !(animator instanceof PrecipAnimator))
            return;

        // Argument order matters: cancelRequests becomes onSplashLoaded's moveCamera and firstShot
        // becomes its updatePanel. reloadData passes true for both; a layer switch passes false
        // for both.
        Request<Splash> request = new SplashRequest(getLocation(), hdEnabled,
                splash -> onSplashLoaded(cancelRequests, firstShot, splash),
                this::onSplashError);
        request.setShouldCache(false);
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    /**
     * Missing data shows a snackbar and schedules a full reload in 5 s, but the chart and loop
     * still start with whatever arrived. The toggle and summary are then hidden and the panel is
     * closed without a camera move.
     */
    private void onLastHourLoaded(Splash1HourAgo splash1HourAgo) {
        precipList = splash1HourAgo.precip;
        // && binds tighter than ||, so data counts as missing when the list is empty, or when its
        // first frame has neither a normal nor an HD layer name.
        if (precipList.size() == 0 || TextUtils.isEmpty(precipList.get(0).layerName) && TextUtils.isEmpty(precipList.get(0).layerNameHD)) {
            showSnackbar(R.drawable.ic_snackbar, R.string.no_data_available, Toast.LENGTH_LONG, true);
            delayHandler.postDelayed(this::reloadData, 5000);
        }
        precipChart.setPrecipitation(precipList);
        startAnimation();
        toggleView.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        animatePanel(false, false);
    }

    /**
     * firstPass stays true until the loop wraps once. During that pass frames follow each other
     * with no delay, new tile overlays are added hidden and the HD overlay image is not swapped.
     * After it, ticks come every 500 ms and also move the chart index.
     */
    protected class PrecipAnimator implements Runnable, FrameAnimator {
        private boolean firstPass = true;
        int frameIndex = -1;

        @Override
        public void showFrame(Integer i) {
            // Ticks and chart drags can arrive after detachment, and getString and the view
            // updates below need the fragment attached.
            if (!isAdded())
                return;

            frameIndex = i;
            // The index is assumed valid: run passes only indices below the list size, and
            // onIndexChanged range-checks its input.
            Splash.Precip frame = precipList.get(frameIndex);
            if (hdEnabled) {
                loadOverlayImage(frame.layerNameHD, firstPass);
            } else {
                updateOverlay(frame.layerName, firstPass);
            }

            // Without a marker the overlay still changes, but the label and time views are left as
            // they were.
            if (precipMarker == null)
                return;

            precipMarker.setIcon(createLabelIcon(frame.getTime()));

            // The time label and summary are revealed only for the forecast layer, so the
            // last-hour view keeps them hidden.
            if (!useFallbackMarker && layerGroup.getCheckedRadioButtonId() != R.id.firstRadioButton) {
                timeLabel.setVisibility(View.VISIBLE);
                summaryLayout.setVisibility(View.VISIBLE);
            }
            timeLabel.setText(frame.getTime());
            // Shows the frame time, a line break, then the amount formatted through mm_per_hour.
            timeText.setText(frame.getTime() + "\n" + getString(R.string.mm_per_hour, frame.precipAmount));

            // During the zero-delay first pass the chart is left alone instead of racing through
            // every index.
            if (!firstPass) {
                precipChart.setAnimationIndex(i);
            }
        }

        @Override
        public void reset() {
            firstPass = true;
            frameIndex = -1;
        }

        @Override
        public void run() {
            if (precipList == null)
                return;

            // after the last frame, start over at frame 0 on the next tick without showing a
            // frame in this one
            if (++frameIndex < precipList.size()) {
                showFrame(frameIndex);
            } else {
                frameIndex = -1;
                firstPass = false;
            }

            // Rescheduling ends when the fragment is not user-visible; onShow restarts through
            // startAnimation.
            if (getUserVisibleHint())
                handler.postDelayed(this, firstPass ? 0 : 500);
        }
    }

    private void onSplashLoaded(boolean moveCamera, boolean updatePanel, Splash splash) {
        precipList = splash.precip;
        applyMetadata(splash.metadata);
        // updateOverlay skips every frame while baseTilesUrl is null, so it must be set before the
        // animation starts below.
        baseTilesUrl = splash.metadata.endpoint;

        if (precipList.size() == 0 || TextUtils.isEmpty(precipList.get(0).layerName) && TextUtils.isEmpty(precipList.get(0).layerNameHD)) {
            showSnackbar(R.drawable.ic_snackbar, R.string.no_data_available, Toast.LENGTH_LONG, true);
            delayHandler.postDelayed(this::reloadData, 5000);
        }

        // A chosen location places the marker; without one, the marker goes to the coordinates in
        // the server's summary.
        if (isLocationSet()) {
            if (getLocation() != null)
                placeMarker(getLocation().toLatLng());
        } else {
            placeMarker(new LatLng(splash.summary.lat, splash.summary.lon));
        }

        // True on the first splash or when the summary point moved, and it forces the header
        // redraw further down.
        boolean placeChanged = currentSplash == null ||
                currentSplash.summary.lat != splash.summary.lat ||
                currentSplash.summary.lon != splash.summary.lon;

        currentSplash = splash;

        precipChart.setPrecipitation(currentSplash.precip);

        // Outside radar coverage: the controls are hidden, a not-covered message names the
        // location, the panel closes, and the method returns before the animation starts.
        if (!currentSplash.summary.available) {
            toggleView.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.INVISIBLE);
            layerCheckBox.setVisibility(View.INVISIBLE);
            if (getLocation() != null)
                showSnackbarText(R.drawable.ic_snackbar, String.format(getString(R.string.not_covered_by_radar), getLocation().name), Toast.LENGTH_LONG, true);
            animatePanel(false, moveCamera);
            return;
        }

        if (!useFallbackMarker) {
            toggleView.setVisibility(View.VISIBLE);
            layerCheckBox.setVisibility(View.VISIBLE);
        }

        startAnimation();

        // Country or continent locations hide every per-point control, even after the animation
        // has started.
        if (getLocation() != null && getLocation().isCountryOrContinent) {
            toggleView.setVisibility(View.GONE);
            layerCheckBox.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
        }

        if (updatePanel) {
            // The panel opens only for red or orange summaries, and opening pans to the marker
            // only when moveCamera is set.
            animatePanel(currentSplash.summary.color.equals("red") || currentSplash.summary.color.equals("orange"), moveCamera);
        }

        if (!isAdded()) {
            Timber.d("not added, returning");
            return;
        }

        // Looks up a string resource named "splash_" plus the summary text; for text abc that is
        // splash_abc. A result of 0 means no such resource, and the raw text is shown instead.
        int summaryStringRes = getResources().getIdentifier("splash_" + currentSplash.summary.text, "string", activity.getPackageName());
        String summary = currentSplash.summary.text;
        if (summaryStringRes != 0) {
            // Stays "--:--" when the start time is zero, negative or unparsable.
            String time = "--:--";
            try {
                // The value is in seconds, so it is multiplied by 1000: 3600 becomes 3,600,000 ms.
                // Calendar.getInstance gives hour and minute in the device's time zone.
                long rainStartSeconds = Long.parseLong(currentSplash.summary.rainStartTime);
                if (rainStartSeconds > 0) {
                    Calendar rainStartTime = Calendar.getInstance();
                    rainStartTime.setTimeInMillis(rainStartSeconds * 1000);
                    time = getString(R.string.rain_start_time, rainStartTime.get(Calendar.HOUR_OF_DAY), rainStartTime.get(Calendar.MINUTE));
                }
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
            summary = getResources().getString(summaryStringRes, time);
        }

        // Skips the redraw when neither the text nor the place changed.
        if (headerSummaryText.getText().equals(summary) && !placeChanged)
            return;

        headerSummaryText.setText(summary);
        summaryText.setText(summary);

        int background, backgroundColor, iconResId;
        // Any colour other than orange or red falls back to the blue styling.
        switch (currentSplash.summary.color) {
            case "orange":
                background = R.drawable.gradient_orange;
                backgroundColor = R.color.amber;
                iconResId = R.drawable.ic_error;
                break;
            case "red":
                background = R.drawable.gradient_red;
                backgroundColor = R.color.red;
                iconResId = R.drawable.ic_error;
                break;
            default:
                background = R.drawable.gradient_blue;
                backgroundColor = R.color.blue;
                iconResId = R.drawable.ic_blue_info;
                break;
        }
        summaryLayout.setBackgroundResource(background);
        summaryIcon.setImageResource(iconResId);
        statusIcon.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        statusIcon.setImageResource(iconResId);
    }

    /**
     * The marker is still placed at the chosen location. The context check covers a response
     * arriving after detachment.
     */
    private void onSplashError(VolleyError error) {
        Timber.e(error);
        if (getLocation() != null)
            placeMarker(getLocation().toLatLng());
        Context context = getContext();
        if (context == null)
            return;

        StatusBanner.show(this, R.drawable.ic_snackbar, context.getString(R.string.problem_retrieving_data),
                Toast.LENGTH_LONG, true, true);
    }

    /**
     * Builds a bitmap as wide as the text and as tall as the pin plus the text size. The pin is
     * centred at the top and the text baseline sits on the bottom edge. Example: text 100 wide and
     * pin 40×60 gives a 100×100 bitmap with the pin drawn at x=30.
     */
    private BitmapDescriptor createLabelIcon(String label) {
        if (useFallbackMarker)
            return BitmapDescriptorFactory.fromBitmap(markerBitmap);

        final float width = textPaint.measureText(label);
        float height = textPaint.getTextSize();
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) (height + markerBitmap.getHeight()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        float offset = width / 2 - (markerBitmap.getWidth() / 2);
        canvas.translate(offset, 0);
        canvas.drawBitmap(markerBitmap, 0, 0, bitmapPaint);

        // Moves the origin back to the left edge and down to the bottom, where drawText places the
        // baseline.
        canvas.translate(-offset, bitmap.getHeight());
        canvas.drawText(label, 0, 0, textPaint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size onto a new ARGB bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void updateMap(boolean hdComboSelected) {
        if (getLocation() == null)
            return;

        JaldaViaLocation currentLocation = getLocation();

        if (currentLocation == null || map == null || headerView == null || locationButton == null)
            return;

        // Country or continent locations with a positive zoomLevel replace the current zoom before
        // the camera moves.
        if (currentLocation.isCountryOrContinent && currentLocation.zoomLevel > 0)
            zoomLevel = currentLocation.zoomLevel;

        // With the panel open, the camera goes through the offset pan; otherwise it centres
        // directly on the location.
        if (isPanelOpen()) {
            panCameraToMarker();
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.toLatLng(), zoomLevel));
        }
        locationButton.setText(currentLocation.name);
        headerView.animate().alpha(1.0f);

        // hdComboSelected triggers a full reload that cancels queued requests; updateFromLocation
        // always passes true.
        if (hdComboSelected)
            reloadData();

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Replaces any existing marker so only one exists. It starts labelled "--:--" until the first
     * frame arrives, and is hidden for country or continent locations.
     */
    protected void placeMarker(LatLng position) {
        if (map == null)
            return;

        if (precipMarker != null) {
            precipMarker.remove();
        }

        precipMarker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.25f));
        precipMarker.setIcon(createLabelIcon("--:--"));
        if (getLocation() != null)
            precipMarker.setVisible(!getLocation().isCountryOrContinent);
    }

    public void onPanelToggle(View view) {
        animatePanel(!isPanelOpen(), true);
    }

    /**
     * Projects the marker to screen space, moves the point down by mapOffsetY and projects back.
     * The camera then centres below the marker, so the marker sits higher, away from the open
     * panel.
     */
    private void panCameraToMarker() {
        if (precipMarker == null)
            return;

        if (paused) {
            pendingCameraUpdate = true;
            return;
        }

        LatLng target = precipMarker.getPosition();
        Projection projection = map.getProjection();
        Point point = projection.toScreenLocation(target);
        point.y += mapOffsetY;
        target = projection.fromScreenLocation(point);

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoomLevel), 750, null);
    }

    /**
     * Swaps the radio and checkbox backgrounds between their selected and unselected drawables
     * before sliding anything.
     */
    private void animatePanel(boolean open, boolean cameraUpdate) {
        if (useFallbackMarker || getActivity() == null)
            return;

        Resources resources = getResources();
        Drawable firstSelected = resources.getDrawable(open ?
                R.drawable.check_selected_left : R.drawable.check_unselected_left);
        firstRadioButton.setBackground(firstSelected);

        Drawable secondSelected = resources.getDrawable(open ?
                R.drawable.check_selected_right : R.drawable.check_unselected_right);
        secondRadioButton.setBackground(secondSelected);

        Drawable layerSelected = resources.getDrawable(open ?
                R.drawable.check_selected : R.drawable.check_unselected);
        layerCheckBox.setBackground(layerSelected);

        // Opening is refused, and treated as closing, when there is no location or it is a country
        // or continent. Closing moves the panel right by its width, and an optional camera move
        // re-centres on the marker without the offset.
        if (!open || getLocation() == null || getLocation().isCountryOrContinent) {
            timeLabel.animate().translationY(0);
            toggleView.animate()
                    .translationX(slidePanel.getWidth() - (toggleView.getWidth() / 1.5f))
                    .rotation(0).start();
            slidePanel.animate()
                    .translationX(slidePanel.getWidth())
                    .start();
            summaryLayout.animate()
                    .alpha(1.0f);
            if (cameraUpdate && precipMarker != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        CameraPosition.fromLatLngZoom(precipMarker.getPosition(), zoomLevel)));
            }
        } else {
            // Opening rotates the toggle by 180 and lifts the time label by the summary's height
            // while the summary fades out.
            toggleView.animate()
                    .translationX(-(toggleView.getWidth() / 3))
                    .rotation(180).start();
            slidePanel.animate()
                    .translationX(0)
                    .start();
            summaryLayout.animate().alpha(0.0f);
            timeLabel.animate().translationY(-summaryLayout.getHeight());
            if (cameraUpdate) {
                panCameraToMarker();
            }
        }
    }

    /**
     * Each layer gets one tile overlay, built once. baseTilesUrl is a template whose {t}, {z}, {x}
     * and {y} are filled per tile; for example, .../{t}/{z}/{x}/{y}.png with layer L at zoom 5, x
     * 16, y 10 gives .../L/5/16/10.png.
     */
    protected void updateOverlay(final String layerName, boolean firstPass) {
        if (layerName == null || baseTilesUrl == null || map == null) {
            Timber.w("Skipping overlay update: layerFrame=%s, baseTilesUrl=%s", layerName, baseTilesUrl);
            return;
        }

        // first, hide current overlay
        if (tileOverlay != null)
            tileOverlay.setTransparency(1.0f);

        // then, show the next in line
        tileOverlay = tileOverlays.get(layerName);
        if (tileOverlay == null) {
            // Tiles are requested at 256×256.
            OverzoomTileProvider tileProvider = new OverzoomTileProvider(new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int zoom) {
                    try {
                        return new URL(baseTilesUrl
                                .replace("{t}", layerName)
                                .replace("{z}", Integer.toString(zoom))
                                .replace("{x}", Integer.toString(x))
                                .replace("{y}", Integer.toString(y)));
                    } catch (MalformedURLException e) {
                        Timber.e(e);
                        // A malformed template raises an error from the tile callback rather than
                        // returning a URL.
                        throw new AssertionError(e);
                    }
                }
            }, this);

            tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider));
            // During the first pass a new overlay starts hidden like the one just replaced; after
            // it, a newly built overlay is shown at once.
            tileOverlay.setTransparency(firstPass ? 1.0f : 0.0f);
            tileOverlay.setZIndex(1.0f);
            tileOverlay.setFadeIn(false);
            tileOverlays.put(layerName, tileOverlay);
        } else if (!firstPass) {
            tileOverlay.setTransparency(0.0f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subclasses that are SatelliteFragment skip this page tracking.
        if (!(this instanceof SatelliteFragment)) Analytics.INSTANCE.trackScreen(GoogleMapsSplashFragment.class.getSimpleName(), "/regenradar/");
    }

    @Override
    protected void releaseResources() {
        // Stopping the loop and the delayed reload before removing overlays keeps either one from
        // acting on torn-down overlays.
        stopAnimation();
        delayHandler.removeCallbacksAndMessages(null);
        resetOverlays();
        super.releaseResources();
    }

    /**
     * Cached descriptors are reused. Otherwise the image is fetched, and URLs ending in .gif go
     * through a separate loader chain that keeps the first frame. Each result is cached by
     * URL before it is shown.
     */
    private void loadOverlayImage(final String url, boolean firstPass) {
        if (url == null || activity.isFinishing())
            return;

        if (overlayCache.containsKey(url)) {
            showGroundOverlay(overlayCache.get(url), url, firstPass);
        } else if (url.endsWith(".gif")) {
            Glide.with(this)
                    .asGif()
                    .load(url)
                    .into(new CustomTarget<GifDrawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(GifDrawable drawable, Transition<? super GifDrawable> glideAnimation) {
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(drawable.getFirstFrame());
                            overlayCache.put(url, descriptor);
                            showGroundOverlay(descriptor, url, firstPass);
                        }
                    });
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                            overlayCache.put(url, descriptor);
                            showGroundOverlay(descriptor, url, firstPass);
                        }
                    });
        }
    }

    /**
     * Only one ground overlay ever exists, stretched over boundsSouthWest to boundsNorthEast. The
     * first image creates it; later images replace its image only after the first pass, so
     * first-pass loads just fill the cache.
     */
    private void showGroundOverlay(BitmapDescriptor descriptor, String url, boolean firstPass) {
        if (groundOverlay == null) {
            groundOverlay = map.addGroundOverlay(new GroundOverlayOptions()
                    .image(descriptor)
                    .anchor(0, 1f)
                    .positionFromBounds(new LatLngBounds(boundsSouthWest, boundsNorthEast)));
            groundOverlay.setZIndex(1f);
        } else {
            if (!firstPass) {
                groundOverlay.setImage(overlayCache.get(url));
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        if (precipList == null || index > precipList.size() - 1 || index < 0)
            return;

        slidePanel.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        animator.showFrame(index);
    }

    @Override
    public void onTouchStart() {
        stopAnimation();
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (map == null) {
            JaldaViaLocation currentLocation = getLocation();
            if (currentLocation != null)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.toLatLng(), zoomLevel));
        }
        if (map != googleMap) {
            timeLabel.setVisibility(View.INVISIBLE);
        }
        super.onMapReady(googleMap);
    }

    @Override
    public void onMapIdle(MapState cameraPosition) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!useFallbackMarker) {
            toggleView.setVisibility(View.VISIBLE);
            slidePanel.setVisibility(View.VISIBLE);
        }

        layerGroup.setVisibility(View.VISIBLE);

        initPaints();

        precipChart.setListener(this);

        // Retries every 1000 ms until layout is done: the map view exists, the panel has width,
        // and the map is at least as tall as the panel. Example: a 1200 px map with a 300 px panel
        // gives mapOffsetY 300.
        slidePanel.post(new Runnable() {
            @Override
            public void run() {
                View mapFrame = GoogleMapsSplashFragment.this.mapFragment == null ? null : GoogleMapsSplashFragment.this.mapFragment.getView();
                if (mapFrame == null || GoogleMapsSplashFragment.this.slidePanel.getWidth() == 0 || mapFrame.getHeight() < GoogleMapsSplashFragment.this.slidePanel.getHeight()) {
                    // layout hasn't been performed yet
                    GoogleMapsSplashFragment.this.slidePanel.postDelayed(this, 1000);
                    return;
                }

                // Places the panel one width to the right, which is the closed state isPanelOpen
                // checks for. The toggle sits two-thirds of its width left of the panel and is
                // centred on the panel's top edge.
                GoogleMapsSplashFragment.this.slidePanel.setX(slidePanel.getWidth());
                mapOffsetY = (mapFrame.getHeight() - slidePanel.getHeight()) / 3;
                GoogleMapsSplashFragment.this.toggleView.setX(GoogleMapsSplashFragment.this.slidePanel.getX() - (GoogleMapsSplashFragment.this.toggleView.getWidth() / 1.5f));
                GoogleMapsSplashFragment.this.toggleView.setY(GoogleMapsSplashFragment.this.slidePanel.getY() - (GoogleMapsSplashFragment.this.toggleView.getHeight() / 2f));
            }
        });

        // Registered last, so the visibility setup above cannot trigger a reload.
        layerGroup.setOnCheckedChangeListener((group, checkedId) -> onLayerGroupChanged(group, checkedId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        JaldaViaLocation handed = getArguments() == null ? null : getArguments().getParcelable("location");
        if (handed != null) selectedLocation.onNext(handed);
        subscriptions.add(BusKt.getSplashLocationPublisher()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> onLocationChanged(it)));
    }

    @Override
    public void onDestroy() {
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationButton = view.findViewById(R.id.title);
        layerCheckBox = view.findViewById(R.id.layerCheckBox);
        slidePanel = view.findViewById(R.id.slidePanel);
        precipChart = view.findViewById(R.id.precipChart);
        statusIcon = view.findViewById(R.id.status_icon);
        summaryText = view.findViewById(R.id.summary_text);
        timeText = view.findViewById(R.id.time_text);
        timeLabel = view.findViewById(R.id.timeLabel);
        toggleView = view.findViewById(R.id.toggleView);
        layerGroup = view.findViewById(R.id.layerGroup);
        firstRadioButton = view.findViewById(R.id.firstRadioButton);
        secondRadioButton = view.findViewById(R.id.secondRadioButton);
        toggleView.setOnClickListener(this::onPanelToggle);
        layerCheckBox.setOnClickListener(this::onCheckBoxClicked);
        locationButton.setOnClickListener(this::onFavoritesClicked);
    }

    @Override
    public void onHide() {
        stopAnimation();
    }

    @Override
    public void onShow() {
        startAnimation();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.radarmap_title);
    }

    @Override
    protected void updateFromLocation() {
        updateMap(true);
    }

    @Override
    protected LatLng getCameraTarget(GoogleMap map) {
        if (isPanelOpen()) {
            LatLng target = map.getCameraPosition().target;
            Projection projection = map.getProjection();
            Point point = projection.toScreenLocation(target);
            point.y -= mapOffsetY;
            return projection.fromScreenLocation(point);
        } else {
            return super.getCameraTarget(map);
        }
    }
}
