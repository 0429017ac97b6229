/*
 * Draws lightning flashes on a map and keeps a banner showing the distance to the nearest one.
 * FlashSource delivers live batches and history through callbacks installed in onActivityCreated.
 * Live flashes become animated overlay entries at their current screen positions, while history
 * goes to FlashRenderer. A main-thread handler ticks the renderer every second, and a camera-idle
 * listener shifts the overlay to follow pans and redraws it on zoom changes. A flash passed in by
 * intent is held in pendingFlash until applyPendingFlash draws it once.
 */
package com.jaldavia.app.views.maps

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import android.preference.PreferenceManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.app.R
import com.jaldavia.app.model.Flash
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.views.flash.MyFlashOverlay
import overlay.FlashRenderer
import overlay.OverlayDelegate
import com.google.android.gms.maps.GoogleMap
import timber.log.Timber
import billing.SubscriptionState
import app.weather.Analytics
import app.weather.Units
import maps.BaseMapFragment
import source.FlashSource
import kotlin.math.min

class GoogleMapsFlashFragment : BaseMapFragment() {
    private var flashRenderer: FlashRenderer? = null

    private val flashSource = FlashSource()

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var flashOverlay: MyFlashOverlay

    private lateinit var overlayDelegate: OverlayDelegate

    private lateinit var cloudToggle: CheckBox
    /**
     * The zoom from the last idle or captureZoom. onMapIdle compares against it to tell a pan from
     * a zoom.
     */
    private var lastZoomLevel = 0f
    /**
     * The map coordinate that sat at screen pixel (0,0) when flashes were last drawn. onMapIdle
     * projects it back to pixels to shift the overlay.
     */
    private var originLatLng: LatLng? = null
    private var pendingFlash: Flash? = null

    override fun getTitleText(): String {
        return getString(R.string.flash)
    }

    override fun getLayoutId(): Int = R.layout.fragment_google_maps_flash

    /**
     * This runs after onViewCreated, so cloudToggle and flashOverlay are already bound. It must
     * also run before onMapReady, which uses overlayDelegate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val intent = hostActivity.intent
        readFlashExtra(intent)

        overlayDelegate = OverlayDelegate(requireActivity(), this)

        cloudToggle.setBackgroundResource(R.drawable.cloud_toggle_background)
        cloudToggle.isChecked = true
        // The listener is attached after isChecked is set, so the initial check does not trigger
        // onCloudToggled.
        cloudToggle.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            onCloudToggled(
                compoundButton,
                isChecked
            )
        }

        locateIcon.setImageResource(R.drawable.ic_flash_16px)
        locateLabel.setText(R.string.weather_flash_locate)
        locateBanner.setOnClickListener { view: View ->
            onLocateClicked(
                view
            )
        }

        // The callbacks deliver untyped values. The casts assume a list of FlashItem or a Boolean
        // and throw ClassCastException on anything else.
        flashSource.setOnFlashesLoaded { flashItems: Any -> onFlashesLoaded(flashItems as MutableList<FlashItem>) }
        flashSource.setOnHistoryLoaded { flashItems: Any -> onHistoryLoaded(flashItems as MutableList<FlashItem>) }
        flashSource.setOnEmptyStateChanged { empty: Any -> onEmptyStateChanged(empty as Boolean) }
        FlashDialogHelper.showFlashDialogIfNeeded(requireContext())
        setupOverlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cloudToggle = view.findViewById(R.id.mapFlashSatelliteCheckBox)
        flashOverlay = view.findViewById(R.id.mapFlashLightningLayer)
    }

    override fun onStop() {
        super.onStop()
        // This removes the tick runnable posted in onStart and any pending showNoFlashesMessage
        // posts.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(
            GoogleMapsFlashFragment::class.java.getSimpleName(),
            "/onweerradar/"
        )
    }

    private fun setupOverlay() {
    }

    override fun onStart() {
        super.onStart()

        // The runnable reposts itself every 1000 ms. Until onMapReady creates flashRenderer, the
        // tick is skipped.
        handler.post(object : Runnable {
            override fun run() {
                flashRenderer?.tick()
                handler.postDelayed(this, 1000)
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)

        // The renderer is created here and shared by the delegate, which draws through it, and the
        // overlay, which reports to it.
        flashRenderer = FlashRenderer(requireContext(), googleMap)

        overlayDelegate.attachMap(googleMap)
        overlayDelegate.setRenderer(flashRenderer)
        flashOverlay.setListener(flashRenderer)

        googleMap.setOnCameraIdleListener { onMapIdle(googleMap) }
    }

    private fun onFlashesLoaded(flashItems: MutableList<FlashItem>) {
        showFlashes(flashItems, false)
    }

    private fun onHistoryLoaded(flashItems: MutableList<FlashItem>) {
        showFlashes(flashItems, true)
    }

    private fun showFlashes(flashItems: List<FlashItem>, fromHistory: Boolean) {
        val map = map
        // Batches are dropped while the fragment is hidden, detached or has no map.
        if (!userVisibleHint || map == null || !isAdded) return

        val projection = map.projection

        // Screen positions computed below are relative to the current camera, so the origin is
        // recorded and the overlay translation reset to zero.
        this.originLatLng = projection.fromScreenLocation(Point(0, 0))
        flashOverlay.setDisplayTranslation(Point(0, 0))

        if (fromHistory) {
            flashRenderer?.addFlashes(flashItems)
            Timber.d("Flashes from history: %d", flashItems.size)
        }
        else {
            val animatedFlashes = ArrayList<MyFlashOverlay.AnimatedFlash>(flashItems.size)
            for (item in flashItems) {
                val screenPoint = projection.toScreenLocation(item.latLng)
                // Each live flash gets the current time as its animation start.
                val now = System.currentTimeMillis()
                animatedFlashes.add(MyFlashOverlay.AnimatedFlash(screenPoint, item, now))
            }
            flashOverlay.addFlashes(animatedFlashes)
            Timber.d("Flashes with animation after parsing: %d", animatedFlashes.size)
        }
        updateDistanceBanner()
    }

    override fun moveToLocation(animate: Boolean) {
        val location = location
        val googleMap = map

        // All four must be present; otherwise the camera and card stay unchanged.
        if (location != null && googleMap != null && locationCard != null && locationName != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location.toLatLng(), defaultZoom))

            locationName?.text = location.name
            locationCard?.animate()?.alpha(1.0f)
        }
    }

    override fun loadVisibleFlashes() {
        applyPendingFlash()
        // The pending flash is drawn first. map!! requires the map to be ready. The two corners
        // are built by crossing latitude and longitude between the bounds' north-east and
        // south-west corners.
        val bounds = map!!.projection.visibleRegion
        flashSource.fitBounds(
            LatLng(bounds.latLngBounds.northeast.latitude, bounds.latLngBounds.southwest.longitude),
            LatLng(bounds.latLngBounds.southwest.latitude, bounds.latLngBounds.northeast.longitude),
            true
        )
    }

    override fun onState(state: SubscriptionState) {
    }

    override fun refreshOverlay(animate: Boolean) {
        overlayDelegate.update(location, isFlashEnabled, isLocationEnabled, cloudToggle.isChecked)
    }

    /**
     * Notify the fragment (mainly for GoogleMaps purposes) that the map is currently idle
     */
    private fun onMapIdle(googleMap: GoogleMap) {
        // Nothing has been drawn yet, so there is nothing to align.
        val origin = originLatLng ?: return
        val projection = googleMap.projection

        // For example, after a pan of 120 px to the right, the origin projects to (120, 0) and the
        // overlay is shifted by that amount.
        val point = projection.toScreenLocation(origin)
        flashOverlay.setDisplayTranslation(point)

        val newZoomLevel = googleMap.cameraPosition.zoom
        // A pure pan keeps the zoom, so only the translation changes.
        if (newZoomLevel == lastZoomLevel) return

        lastZoomLevel = googleMap.cameraPosition.zoom
        flashOverlay.onZoomChanged()
        overlayDelegate.redraw()
    }

    fun applyPendingFlash() {
        if (pendingFlash != null) {
            // This creates a synthetic item stamped with the current time, so it animates as a
            // fresh live flash.
            val flashItem = FlashItem()
            flashItem.overrideTime = System.currentTimeMillis()
            flashItem.latitude = pendingFlash!!.latitude
            flashItem.longitude = pendingFlash!!.longitude

            showFlashes(listOf<FlashItem>(flashItem), false)
            pendingFlash = null
        }
    }

    fun readFlashExtra(intent: Intent) {
        // A missing extra yields null, which also discards any earlier pending flash. The key and
        // forceShow are set only on a real flash.
        pendingFlash = intent.getSerializableExtra("flash_location") as Flash?
        pendingFlash?.setKey("INITIAL_FLASH")
        pendingFlash?.forceShow = true
    }

    override fun captureZoom() {
        lastZoomLevel = map!!.cameraPosition.zoom
    }

    public override fun updateLocationUi() {
        super.updateLocationUi()
        val location = location
        if (location != null) {
            locationName?.text = location.name
            overlayDelegate.update(location, isFlashEnabled, isLocationEnabled, cloudToggle.isChecked)
        }
    }

    override fun pauseFlashes() {
        resetLayout()
        flashSource.stop()

        super.pauseFlashes()
    }

    override fun clearOverlays() {
        resetLayout()
    }

    private fun resetLayout() {
        Timber.d("resetting layout")
        flashRenderer?.reset()
        flashOverlay.clear()
    }

    private fun updateDistanceBanner() {
        // Without a location, the banner is left as it was.
        val myLocation = location ?: return

        val myLocationLatLng = myLocation.toLatLng()
        val map = map

        var minimumDistance = Int.MAX_VALUE
        // Only markers whose tag is a FlashItem count. If none are found, minimumDistance stays
        // at Int.MAX_VALUE.
        map!!.markers.forEach {
            if (it.tag is FlashItem) {
                minimumDistance = minDistance(it.position, myLocationLatLng, minimumDistance)
            }
        }

        var background = R.drawable.flash_banner_green
        // Integer division truncates metres to whole kilometres.
        val distanceKm = minimumDistance / 1000
        // For example, 8,400 m gives 8 km and an orange banner, 25,900 m gives 25 km and red, and
        // 45,000 m gives green. A distance of 0 m, or no flash at all, falls to the green "nearby"
        // text.
        if (minimumDistance in 1..<Int.MAX_VALUE) {
            if (distanceKm <= 10) background = R.drawable.flash_banner_orange
            else if (distanceKm <= 30) background = R.drawable.flash_banner_red
            locateBanner.setBackgroundResource(background)

            if (activity != null) {
                distanceText.text = getString(
                    R.string.weather_flash_distance,
                    Units.distanceUnit.convert(distanceKm.toDouble()).toInt(),
                    getString(Units.distanceUnit.labelRes)
                )
            }
            else {
                distanceText.text = ""
            }
        }
        else {
            locateBanner.setBackgroundResource(R.drawable.flash_banner_green)
            distanceText.text = getString(R.string.weather_flash_nearby)
        }

        locateBanner.visibility = View.VISIBLE
    }

    private fun minDistance(flashPosition: LatLng, myLocationLatLng: LatLng, minimumDistance: Int): Int {
        val results = FloatArray(1)
        // distanceBetween writes metres into results[0], and the value is truncated to Int before
        // taking the minimum.
        Location.distanceBetween(flashPosition.latitude, flashPosition.longitude, myLocationLatLng.latitude, myLocationLatLng.longitude, results)

        return min(results[0].toInt(), minimumDistance)
    }

    private fun onCloudToggled(button: CompoundButton, value: Boolean) {
        overlayDelegate.setCloudsVisible(value, isLocationEnabled)
    }

    private fun onLocateClicked(view: View) {
        centerOnLocation()
    }

    private fun onEmptyStateChanged(empty: Boolean) {
        if (empty && context != null) {
            // Posting runs the message on the main thread, and onStop can cancel it.
            handler.post { this.showNoFlashesMessage() }
        }
    }

    private fun showNoFlashesMessage() {
        val context = context
        val noFlashes = context?.getString(R.string.flashes_empty)
        // Comparing with the banner text keeps the snackbar from repeating while the message is
        // already shown.
        if (distanceText.text != noFlashes) {
            showInfo(R.drawable.ic_snackbar_flash, noFlashes, 0, true)

            locateBanner.setBackgroundResource(R.color.grey_700)
            distanceText.text = noFlashes
            locateBanner.visibility = View.VISIBLE
        }
    }

    fun reloadFlashes() {
        if (isFlashEnabled) {
            refreshOverlay(true)
            centerOnLocation()
        }
    }

    object FlashDialogHelper {
        private const val MIN_VERSION = 559

        private fun clearFlashPreference(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("show_flash_dialog")
                .apply()
        }

        fun showFlashDialogIfNeeded(context: Context) {
            // The flag is set by onRequestResult. Showing the dialog clears it, so each flag
            // produces at most one dialog.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    "show_flash_dialog", false)) {
                AlertDialog.Builder(context, R.style.MPTheme_Dialog)
                    .setMessage(R.string.flash_dialog_installed)
                    .setPositiveButton(R.string.ok, null)
                    .show()

                clearFlashPreference(context)
            }
        }

        fun onRequestResult(context: Context, version: Int, requestCode: Int) {
            // The flag is set only for a version below MIN_VERSION, and a version of -1 is
            // excluded.
            if (version < MIN_VERSION && version != -1) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("show_flash_dialog", true)
                    .apply()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(showToolBar: Boolean): GoogleMapsFlashFragment {
            val fragment = GoogleMapsFlashFragment()
            val arguments = Bundle()
            // The flag travels in the arguments bundle, so it is restored when the system
            // recreates the fragment.
            arguments.putBoolean("show_tool_bar", showToolBar)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
