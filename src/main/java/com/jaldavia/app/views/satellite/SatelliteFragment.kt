/*
 * Animates satellite image frames over the map supplied by GoogleMapsSplashFragment. requestFrames
 * picks "satellite" when isNetherlands and "satellite-world" otherwise, builds a fresh
 * FrameStepper and queues a SatelliteFramesRequest for the current location. The success callback,
 * applyFrameData, stores the frames and zoom metadata, restarts the animation and places a marker.
 * FrameStepper is posted on the shared handler, and layerCheckBox shows whether the animation is
 * running. onMapReady, onResume, onRefresh and refreshIfVisible each request frames again, while
 * stopAnimation drops every pending handler callback.
 */
package com.jaldavia.app.views.satellite

import app.weather.Analytics
import android.os.Bundle
import android.view.View
import com.android.volley.VolleyError
import com.jaldavia.app.R
import com.jaldavia.app.api.SatelliteFramesRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.model.SatelliteData
import com.jaldavia.app.model.SatelliteFrame
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment
import com.google.android.gms.maps.GoogleMap
import maps.MapState
import timber.log.Timber

class SatelliteFragment : GoogleMapsSplashFragment() {

    override fun getTitle(): String {
        return getString(R.string.satellite_title)
    }

    /**
     * Replaced only in applyFrameData; FrameStepper.run calls showFrame only with an index below
     * its size.
     */
    var frames: List<SatelliteFrame> = emptyList()
        private set

    private fun requestFrames() {
        layer = if (isNetherlands) {
            "satellite"
        } else {
            "satellite-world"
        }
        // A new stepper is made on every call, so index and looping start fresh. Without a current
        // location no request is sent and the previous frames stay.
        animator = FrameStepper()

        val location = currentLocation()
        if (location != null) {
            // One request at a time: the four callers would otherwise stack duplicates.
            GlobalRequestQueue.get().cancelAll(this)
            val request = SatelliteFramesRequest(
                location.id, layer,
                { data: SatelliteData -> applyFrameData(data) },
                { error: VolleyError -> logError(error) }
            )
            request.tag = this
            GlobalRequestQueue.get().add(request)
        }
    }

    private fun applyFrameData(data: SatelliteData) {
        resetOverlays()
        frames = data.data.toList()
        baseTilesUrl = data.metadata.endpoint
        minZoom = data.metadata.minZoom
        maxZoom = data.metadata.maxZoom
        timeSlider?.setMaxIndex(frames.size - 1)

        startAnimation()

        currentLocation()?.let {
            placeMarker(it.toLatLng())
        }
    }

    private fun logError(error: VolleyError) {
        Timber.d(error.message)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        layerGroup.visibility = View.INVISIBLE
    }

    override fun onRefresh(locationChanged: Boolean) {
        if (view == null) return

        requestFrames()

        super.onRefresh(locationChanged)
    }

    override fun refreshIfVisible() {
        super.refreshIfVisible()

        requestFrames()
    }

    override fun startAnimation() {
        // Clearing every handler callback first leaves at most one stepper chain posted.
        stopAnimation()

        if (userVisibleHint) {
            val location = currentLocation()
            // A country or continent location returns here with the checkbox left unchecked by
            // stopAnimation.
            if (location != null && location.isCountryOrContinent) {
                return  // won't animate satellite images for countries
            }

            animator.reset()
            layerCheckBox.isChecked = true
            handler.post(animator)
        }
    }

    override fun stopAnimation() {
        layerCheckBox.isChecked = false
        handler.removeCallbacksAndMessages(null)
    }

    override fun reloadData() {
        // An unchecked box means the animation is stopped, so the base reload is skipped and the
        // overlays are cleared and the animation restarted.
        if (layerCheckBox.isChecked) {
            super.reloadData()
        } else {
            resetOverlays()
            startAnimation()
        }
    }

    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)

        requestFrames()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setShowToolbar(true)
        // Initial layer only; requestFrames replaces it once the location is known.
        layer = "satellite"
        animator = FrameStepper()
        useFallbackMarker = true

        super.onCreate(savedInstanceState)
    }

    override fun onMapIdle(state: MapState) {
        // nothing to do
    }

    override fun onResume() {
        super.onResume()

        requestFrames()

        Analytics.trackScreen(SatelliteFragment::class.simpleName!!, "/satelliet/")
    }

    override fun onStop() {
        stopAnimation()
        resetOverlays()

        super.onStop()
    }

    private inner class FrameStepper : GoogleMapsSplashFragment.FrameAnimator, Runnable {

        private var index: Int = -1
        private var firstPass: Boolean = true

        override fun showFrame(frameIndex: Int) {
            if (!isAdded) return

            index = frameIndex
            val frame = frames[index]
            updateOverlay(frame.layername, firstPass)

            timeLabel.visibility = View.VISIBLE
            overlayView.visibility = View.GONE
            timeLabel.text = frame.time()
        }

        override fun reset() {
            firstPass = true
            index = -1
        }

        /**
         * Example with three frames after reset: the first three runs show frames 0, 1 and 2 with
         * no delay, and the fourth run wraps index to -1 and clears firstPass. From then on each step
         * waits 500 ms until reset. An empty list never shows a frame and keeps reposting every
         * 500 ms while the fragment is visible.
         */
        override fun run() {
            if (isAdded) {
                if (++index < frames.size) {
                    showFrame(index)
                } else {
                    index = -1
                    firstPass = false
                }

                if (userVisibleHint) {
                    handler.postDelayed(this, if (firstPass) 0L else 500L)
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(showToolBar: Boolean): SatelliteFragment {
            val fragment = SatelliteFragment()
            val args = Bundle()
            // The flag is stored under "show_tool_bar" in the fragment arguments.
            args.putBoolean("show_tool_bar", showToolBar)
            fragment.arguments = args

            return fragment
        }
    }
}
