/*
 * Builds the pages of a ViewPager2. Page 0 shows weather for the fixed or current location, or a
 * prompt fragment when location is off or has timed out. Each later page shows one saved location,
 * and with none saved page 1 is an "add favorite" page. Fragments are cached in an ArrayMap so
 * createFragment reuses them, and page 0's weather fragment is pointed at a new place through
 * loadLocation rather than rebuilt. Each state setter triggers notifyItemChanged(0) or
 * notifyDataSetChanged so the pager rebinds the affected pages.
 */
package app.weather.home

import android.content.Context
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.weather.LocationPreferences
import com.jaldavia.app.R
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.views.localweather.LocalWeatherFragment

class LocationPagerAdapter(parent: Fragment): FragmentStateAdapter(parent) {

    /**
     * Page i shows locations[i-1], so replacing the list moves every page after 0 and needs the
     * full rebind.
     */
    var locations: List<JaldaViaLocation> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Key for page 0's weather fragment, kept apart from the location-id keys and the two prompt
     * keys.
     */
    private val localKey: String = "-1"
    /**
     * This class only ever adds entries here and never removes them, so each cached fragment stays
     * for the adapter's lifetime.
     */
    private val fragments: ArrayMap<String, Fragment> = ArrayMap<String, Fragment>(10)

    /**
     * Null is ignored. While fixed location is off, the cached page 0 fragment reloads when the
     * location changes, and page 0 is refreshed on every non-null set.
     */
    var currentLocation: JaldaViaLocation? = null
        set(value) {
            if (value != null) {
                if (value != field) {
                    field = value
                    when (val fragment = fragments[localKey]) {
                        is LocalWeatherFragment -> if (!locationProvider.isFixedLocationEnabled) fragment.loadLocation(value.id)
                    }
                }

                if (!locationProvider.isFixedLocationEnabled) {
                    // A non-null location means location works. This assignment notifies page 0
                    // only if the flag changes, and page 0 is then notified again regardless.
                    isLocationEnabled = true
                    notifyItemChanged(0)
                }
            }
        }

    var isLocationEnabled = false
        set(value) {
            // Notifies only on a real change, so repeated equal sets cost nothing.
            if (field != value) {
                field = value
                notifyItemChanged(0)
            }
        }


    var locationTimedOut: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemChanged(0)
            }
        }

    var locationChecked = false
        set(value) {
            // This flag decides whether page 0 may become a prompt page, so every page is rebound
            // rather than just page 0.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    fun shouldShowLocationPrompt(): Boolean {
        // Example: a null location gives true; checked with location off gives true; a timeout
        // gives true even when a location is set.
        return currentLocation == null || (locationChecked && !isLocationEnabled) || locationTimedOut
    }

    private val locationProvider = LocationPreferences(parent.context)

    fun getPageTitle(context: Context, position: Int): String {
        return if (position == 0) {
            // Page 0 is named after the place it shows: the fixed location or the current one.
            (if (locationProvider.isFixedLocationEnabled) locationProvider.getFixedLocation(null).name else currentLocation?.name)
                ?: context.getString(R.string.my_location)
        } else if (locations.isEmpty()) {

        // With no saved locations getItemCount is 2, so this covers position 1.
        context.getString(R.string.add_favorite_location)
        } else {
            // Position 1 maps to locations[0].
            locations[position-1].name
        }
    }

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            // The prompts apply only after locationChecked. The disabled prompt wins over the
            // timeout prompt, and before the first check page 0 is a weather page even if no
            // location is known.
            if (locationChecked && !isLocationEnabled) {
                LocationNotEnabledFragment().also { fragments["locNotEnabled"] = it }
            } else if (locationChecked && locationTimedOut) {
                LocationTimeoutFragment().also { fragments["locTimeOut"] = it }
            } else {
                // geoId is null when no fixed location is set and no current location has arrived
                // yet.
                val geoId = if (locationProvider.isFixedLocationEnabled) {
                    locationProvider.getFixedLocation(null).id
                } else {
                    currentLocation?.id
                }

                // The existing page 0 fragment is repointed at geoId rather than recreated.
                when (val fragment = fragments[localKey]) {
                    is LocalWeatherFragment -> {
                        fragment.loadLocation(geoId)
                        fragment
                    }
                    null -> {
                        LocalWeatherFragment.newInstance(Ads.TargetZone.WEERPLAZA_HOME, true, R.string.zone_atf_groot, R.string.zone_btf, geoId)
                            .also {
                                fragments[localKey] = it
                            }
                    }
                    else -> fragment
                }
            }
        } else if (locations.isEmpty()) {
            // This page is not cached, so every call builds a new one.
            AddFavoriteFragment()
        } else {
            val location = locations[position - 1]
            // Lookup is by location id, so a location keeps its fragment when the list is
            // reordered.
            val fragment = fragments[location.id]
            (fragment ?: LocalWeatherFragment.newInstance(Ads.TargetZone.WEERPLAZA_HOME, true, R.string.zone_atf_groot, R.string.zone_btf, location.id)
                .also {
                    fragments[location.id] = it
                })
        }
    }

    /**
     * Example: 3 saved locations give 4 pages; none gives 2, page 0 plus the add page.
     */
    override fun getItemCount(): Int = if (locations.isNotEmpty()) locations.size + 1 else 2

    override fun getItemId(position: Int): Long {
        // Once either prompt key is cached, page 0 reports NO_ID from then on, because these keys
        // are never removed.
        return if (position == 0 && (fragments.containsKey("locNotEnabled") || fragments.containsKey("locTimeOut"))) {
            RecyclerView.NO_ID
        } else {
            super.getItemId(position)
        }
    }

}
