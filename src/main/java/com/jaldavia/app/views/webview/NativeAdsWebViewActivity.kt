/*
 * Shows an ad web page in a fragment under a toolbar. The intent extras give the title, URL,
 * target zone and override flag, and these are handed to a new fragment on first creation. The
 * fragment then reports back through its callback. Full screen hides or shows the action bar, a
 * new title goes to the toolbar, and an added location opens the splash for it and closes this
 * screen. Back presses reach the fragment before the default handling.
 */
package com.jaldavia.app.views.webview

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import com.jaldavia.app.R
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.showSplashLocation
import com.jaldavia.app.views.base.BaseActivity
import databinding.ActivityNativeAdsWebViewBinding

class NativeAdsWebViewActivity : BaseActivity(), AdWebViewFragment.FragmentCallback {
    companion object

    private var binding: ActivityNativeAdsWebViewBinding? = null

    private var actionBar: ActionBar? = null
    private var lowerTitle: String? = null
    private var title: String? = null
    private var targetZone: Ads.TargetZone? = null
    private var url: String? = null
    private var doOverride = true

    private var webFragment: AdWebViewFragment? = null

    /**
     * A missing do_override extra leaves the flag true. The extras must be read before the
     * fragment is built in onCreate.
     */
    private fun readIntentExtras() {
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        targetZone = intent.getParcelableExtra<Ads.TargetZone>("target_zone")
        doOverride = intent.getBooleanExtra("do_override", true)
    }

    override fun onLocationAdd(location: JaldaViaLocation) {
        // overriden from fragmentcallback
        showSplashLocation(location)
        finish()
    }

    override fun getPendingUrl(): String? {
        // implemented from fragmentcallback interface
        return null
    }

    override fun onFullscreenChanged(isFullscreen: Boolean) {
        supportActionBar?.apply {
            if (isFullscreen) hide() else show()
        }
    }

    override fun onTitleChanged(title: String) {
        actionBar?.setTitle(title)
    }

    override fun onBackPressed() {
        webFragment?.apply {
            // When the fragment consumed the press, the labelled return leaves onBackPressed
            // entirely, so the activity is not finished.
            if (handleBackPressed()) return@onBackPressed
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate and set content view
        val binding = ActivityNativeAdsWebViewBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // This is cached only after setSupportActionBar. Earlier it would be null, and title
        // changes from the fragment would be dropped.
        actionBar = supportActionBar

        readIntentExtras()

        // Without a title extra the screen name stays null.
        title?.apply {
            setTitle(this)
            lowerTitle = this.lowercase()
        }
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a duplicate, so the restored one is looked up.
        if (null == savedInstanceState) {
            // Create and add fragment
            webFragment = AdWebViewFragment.newInstanceWithOptions(
                title, url, true, targetZone, doOverride, false
            ).also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, it)
                    .commit()
            }
        } else {
            // This is null when no such fragment is found, and back presses then go straight to
            // the default handling.
            webFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? AdWebViewFragment
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun screenName(): String? {
        return lowerTitle
    }
}
