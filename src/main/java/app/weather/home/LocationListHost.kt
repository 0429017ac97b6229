package app.weather.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.databinding.FragmentMyWeatherBinding
import app.weather.LocationListStore
import app.weather.LocationPreferences
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.util.PermissionUtil
import de.greenrobot.event.EventBus
import home.WeatherHomeCallbacks

/**
 * The "my weather" tab: a pager over the current location and the favourites ("my_locations"),
 * with the page's place as title and a dot per page. Page 0 follows the place the activity
 * resolves from the device location (posted on the EventBus); without location permission it
 * shows the location-off page, and when no place arrives within LOCATION_TIMEOUT_MS the timeout page.
 */
class LocationListHost : Fragment() {
    private var binding: FragmentMyWeatherBinding? = null
    private lateinit var adapter: LocationPagerAdapter
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { adapter.locationTimedOut = adapter.currentLocation == null }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentMyWeatherBinding.inflate(inflater, container, false)
        binding = b
        adapter = LocationPagerAdapter(this)
        b.pager.adapter = adapter
        b.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refreshList()
            }
        })
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val preferences = LocationPreferences(context)
        adapter.locations = LocationListStore(context, "my_locations").locations
        adapter.currentLocation = preferences.savedLocation
        checkLocationEnabled()
        adapter.locationChecked = true
        EventBus.getDefault().register(this)
        startTimeout()
        refreshList()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(timeout)
    }

    /** A place resolved from a new location fix. */
    fun onEventMainThread(location: JaldaViaLocation) {
        adapter.currentLocation = location
        adapter.locationTimedOut = false
        refreshList()
    }

    /** Title and dots for the page shown. */
    fun refreshList() {
        val b = binding ?: return
        b.pageIndicator.setCount(adapter.itemCount)
        b.pageIndicator.onPageSelected(b.pager.currentItem)
        b.myWeatherTitle.text = adapter.getPageTitle(requireContext(), b.pager.currentItem)
    }

    private fun checkLocationEnabled() {
        val context = requireContext()
        adapter.isLocationEnabled = PermissionUtil.hasLocationPermission(context) || LocationPreferences(context).isFixedLocationEnabled
    }

    /** From the status pages: look for the location again (after access was granted or a timeout). */
    fun retryLocation() {
        checkLocationEnabled()
        adapter.locationTimedOut = false
        (activity as? WeatherHomeCallbacks.Listener)?.refresh()
        startTimeout()
    }

    private fun startTimeout() {
        handler.removeCallbacks(timeout)
        if (adapter.currentLocation == null) handler.postDelayed(timeout, LOCATION_TIMEOUT_MS)
    }

    companion object {
        const val LOCATION_TIMEOUT_MS = 15_000L
    }
}
