/*
 * Hosts the lightning-flash map screen: it inflates the layout, installs the toolbar with an up
 * button, and passes incoming intents to the GoogleMapsFlashFragment found in
 * mapFragmentContainer. Intents can carry a flash location for the fragment to draw, a location to
 * save and centre on, or an alarm message shown in a dialog. Between onStart and onStop the
 * activity is registered with SubscriptionManager, so a switch to the free tier shows the
 * subscription prompt.
 */
package com.jaldavia.app.views.maps

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.jaldavia.app.R
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.base.LocationActivity
import app.weather.LocationPreferences
import billing.SubscriptionManager
import billing.SubscriptionState
import paywall.SubscriptionPrompt
import databinding.GoogleMapsFlashBinding

class GoogleMapsFlashActivity : LocationActivity(), SubscriptionManager.BillingListener {
    private lateinit var binding: GoogleMapsFlashBinding

    private fun showAlarmMessage(intent: Intent?) {
        // An intent reopened from recents carries the original alarm action again, so the
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY check keeps the alarm dialog from reappearing.
        // Intents with no action show nothing.
        if (intent != null && intent.action != null
            && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            when (intent.action) {
                "com.jaldavia.app.MESSAGE_ALARM" -> {
                    val builder = AlertDialog.Builder(this, R.style.MPTheme_Dialog)
                    val title = intent.getStringExtra("title")
                    val message = intent.getStringExtra("message")
                    // A missing title or message extra is left off the dialog. With both missing,
                    // a dialog with only an OK button is still shown.
                    if (title != null) builder.setTitle(title)
                    if (message != null) builder.setMessage(message)
                    builder.setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
        }
    }

    override fun screenName(): String {
        return getString(R.string.analytics_screen_flash)
    }

    override fun onLocationReady() {
        // The safe cast yields null when the container is empty or holds another fragment, and
        // then nothing is reloaded.
        val fragment = supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as? GoogleMapsFlashFragment
        fragment?.reloadFlashes()
    }

    override fun onLocationPermission(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onLocationPermission(granted, wasGrantedAlready)
        // When the permission result leaves no last known location, the fragment clears its
        // location UI. It does this only while the fragment is attached.
        if (LocationPreferences.loadSavedLocation(this) == null) {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as? GoogleMapsFlashFragment
            if (fragment != null && fragment.isAdded) {
                fragment.clearLocation()
            }
        }
    }

    override fun onSubscriptionStateChanged(state: SubscriptionState) {
        if (state == SubscriptionState.FREE_USER) {
            SubscriptionPrompt.show(this, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GoogleMapsFlashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The launch intent is handled here, once: a recreation (savedInstanceState set) carries
        // the same intent again. Later intents delivered to this instance go through onNewIntent.
        if (savedInstanceState == null) showAlarmMessage(intent)
        supportActionBar?.setTitle(R.string.flash)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val fragment = supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as? GoogleMapsFlashFragment
        // readFlashExtra stores the flash, and applyPendingFlash draws it at once and clears it,
        // so the same flash is drawn only once.
        if (intent.hasExtra("flash_location")) {
            fragment?.readFlashExtra(intent)
            fragment?.applyPendingFlash()
        }
        val location = intent.getParcelableExtra<JaldaViaLocation?>("location")
        if (location != null) {
            // The location is saved before the fragment is asked to move its camera there with
            // animation.
            LocationPreferences(this).saveLocation(location)
            fragment?.moveToLocation(true)
        }
        showAlarmMessage(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        PushNotificationsService.onForeground(this)
    }

    override fun onStart() {
        super.onStart()
        // The listener is added in onStart and removed in onStop, so subscription callbacks arrive
        // only while the screen is visible.
        SubscriptionManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        SubscriptionManager.unregister(this)
    }
}
