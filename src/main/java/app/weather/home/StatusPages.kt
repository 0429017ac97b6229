/*
 * The status pages of the my-weather pager: two report location trouble and one searches for a
 * first favourite. The two location pages share statusPage, which inflates one layout and fills in
 * its message, button label and click action. Both buttons lead back to the parent
 * LocationListHost's retryLocation; the location-off page does so only after the permission
 * request reports a grant.
 */
package app.weather.home

import android.Manifest
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.jaldavia.app.R
import com.jaldavia.app.util.PermissionUtil
import com.jaldavia.app.views.base.BaseActivity
import com.jaldavia.app.views.search.SearchableActivity

/** Page 0 of my weather when location access is off: a button asks for it (or opens the app settings). */
class LocationNotEnabledFragment : Fragment() {
    /**
     * The permission request goes through the hosting BaseActivity; when the activity is of
     * another type, a tap does nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        statusPage(inflater, container, R.string.location_not_enabled, R.string.location_allow) {
            (activity as? BaseActivity)?.permissionUtils?.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), true,
                object : PermissionUtil.PermissionCallback {
                    // Reaches the host only while this page is a child fragment of
                    // LocationListHost; any other parent gives null and the retry is skipped.
                    override fun onGranted() {
                        (parentFragment as? LocationListHost)?.retryLocation()
                    }
                })
        }
}

/** Page 0 of my weather when no location arrived in time: a button looks again. */
class LocationTimeoutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        statusPage(inflater, container, R.string.location_timeout, R.string.location_retry) {
            (parentFragment as? LocationListHost)?.retryLocation()
        }
}

/** The page after page 0 while there are no favourites: a search field for places (suggestions, results, detail). */
class AddFavoriteFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_favorite, container, false)
        // The search field takes SearchableActivity's searchable configuration, so its suggestions
        // and submitted queries are handled by that activity.
        val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        view.findViewById<SearchView>(R.id.search_view).setSearchableInfo(
            searchManager.getSearchableInfo(ComponentName(requireContext(), SearchableActivity::class.java)))
        return view
    }
}

/**
 * message and button are string resource ids; onClick runs on every tap of the button, not just
 * the first.
 */
private fun statusPage(inflater: LayoutInflater, container: ViewGroup?, message: Int, button: Int, onClick: () -> Unit): View {
    val view = inflater.inflate(R.layout.fragment_location_status, container, false)
    view.findViewById<TextView>(R.id.status_message).setText(message)
    view.findViewById<Button>(R.id.status_button).apply {
        setText(button)
        setOnClickListener { onClick() }
    }
    return view
}
