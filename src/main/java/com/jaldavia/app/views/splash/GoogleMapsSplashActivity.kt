/*
 * Hosts the map screen: it sets up a view-bound layout with a toolbar, sends each incoming intent
 * through handleIntent, and forwards location events to the fragment in R.id.container.
 * handleIntent saves a location from the "location" extra and centers the map on it, and it shows
 * a dialog for the MESSAGE_ALARM action. Each call to the fragment is skipped unless the container
 * holds a GoogleMapsSplashFragment.
 */
package com.jaldavia.app.views.splash

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.jaldavia.app.R
import com.jaldavia.app.location.JaldaViaLocation
import app.weather.LocationPreferences
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.base.LocationActivity
import databinding.GoogleMapsSplashActivityBinding

class GoogleMapsSplashActivity : LocationActivity() {
    private lateinit var ui: GoogleMapsSplashActivityBinding

    // ---- Lifecycle ---------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is assigned first because setContentView, handleIntent and the toolbar setup
        // all rely on it.
        ui = GoogleMapsSplashActivityBinding.inflate(layoutInflater)

        setContentView(ui.root)

        // Handles the launching intent here, while onNewIntent handles intents delivered to an
        // instance that is already running.
        handleIntent(intent)

        setSupportActionBar(ui.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.title_map)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent,
        // and all other items go to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Clears pending push notifications each time the screen comes back to the foreground.
        PushNotificationsService.clearNotifications(this)
    }

    // ----- Private ----------------------------------------------------------------------------
    private fun handleIntent(intent: Intent?) {
        // Intents replayed from recents are ignored. A relaunch from history therefore neither
        // saves the location again nor shows the alarm dialog a second time. The main screen
        // starts this screen with a location and no action.
        if (intent == null || intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            return
        }
        val action = intent.action

        // If the extra is missing, nothing is saved and the map is not recentered.
        intent.getParcelableExtra<JaldaViaLocation>("location")?.also { location ->
            LocationPreferences(this).saveLocation(location)
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is GoogleMapsSplashFragment) {
                fragment.centerOnLocation(true)
            }
        }

        // A null action does not match, so the dialog is not shown.
        if ("com.jaldavia.app.MESSAGE_ALARM" == action) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val title = intent.getStringExtra("title")
            val message = intent.getStringExtra("message")
            // When both extras are null the dialog still appears with only its OK button, which
            // just dismisses it.
            if (title != null) {
                builder.setTitle(title)
            }
            if (message != null) {
                builder.setMessage(message)
            }
            builder.setPositiveButton(android.R.string.ok, null).show()
        }
    }

    // ----- LocationActivity ----------------------------------------------------------------------
    override fun screenName(): String = getString(R.string.title_even_buien)

    /**
     * Refreshes the fragment once a location fix is available.
     */
    override fun onLocationReady() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is GoogleMapsSplashFragment) {
            fragment.refreshIfVisible()
        }
    }

    override fun onLocationPermission(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onLocationPermission(granted, wasGrantedAlready)

        // Asks for a fresh location only when nothing is saved yet, so a location saved earlier,
        // including one from an intent, takes priority.
        if (LocationPreferences.loadSavedLocation(this) == null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is GoogleMapsSplashFragment) {
                fragment.requestLocation()
            }
        }
    }
}
