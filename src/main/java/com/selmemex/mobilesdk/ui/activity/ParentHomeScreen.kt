/*
 * Shows the consent choices and stores them through LRPrivacyManagerHelper. onCreate first fills
 * the shared ConsentManager state (configuration, vendor list, colors, texts, publisher settings,
 * starting choices), then binds the header and tab bar and wires the buttons. Accept all and deny
 * all hand the decision to the helper, and save and exit hands it the sets the tabs edited. Each
 * passes a callback that closes the screen on success. The completed flag lets complete run once,
 * so its two events go out a single time however the screen closes.
 */
package com.selmemex.mobilesdk.ui.activity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import app.consent.ConfigurationCallback
import app.consent.ConsentCallback
import app.consent.ConsentError
import app.consent.ConsentManager
import app.consent.LRPrivacyManagerHelper
import app.consent.VendorListCallback
import app.translations.TranslationsProvider
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.ui.fragment.ConsentPagerScreen
import consent.ConsentEvent
import consent.core.ConsentFlags
import consent.ui.binding.PmHeaderBinding
import consent.ui.binding.TabBarBinding
import util.isDarkTheme
import util.setBackgroundColor
import util.setColor
import util.setFontFamily
import util.setTextContent

/**
 * The consent screen (started by LRPrivacyManagerHelper.presentUiJob from the application
 * context): header, purposes/vendors tab bar, the tabs' pager inside the NavHost (the vendor
 * details open over it), and accept all, deny all, save and exit. Every way out ends with
 * USER_ACTION_COMPLETE, which lets the UI be presented again.
 */
class ParentHomeScreen : AppCompatActivity() {

    private lateinit var header: PmHeaderBinding
    private lateinit var tabBar: TabBarBinding
    /**
     * Set by the first call to complete; any later call returns at once.
     */
    private var completed = false

    /** The tab the pager shows: 0 purposes, 1 vendors. */
    var currentTab = 0
        /**
         * Only this class changes the tab, while other code can read it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the tabs inflated with the layout find ConsentManager
        // already filled.
        loadConsentState()
        setContentView(R.layout.lr_privacy_manager_parent_home_screen)
        header = PmHeaderBinding.bind(findViewById(R.id.pmHeader))
        tabBar = TabBarBinding.bind(findViewById(R.id.pmTabBar))
        applyTexts()
        header.closeIcon.setOnClickListener { complete(ConsentEvent.EXIT_BUTTON_CLICKED) }
        tabBar.purposeTab.setOnClickListener { showTab(0) }
        tabBar.vendorTab.setOnClickListener { showTab(1) }
        findViewById<Button>(R.id.pmAcceptAllBtn).setOnClickListener { acceptAll() }
        findViewById<Button>(R.id.pmDenyAllBtn).setOnClickListener { denyAll() }
        findViewById<Button>(R.id.pmSaveAndExitBtn).setOnClickListener { saveAndExit() }
        // Places the indicator under the purposes tab for the first showing without touching the
        // navigation host.
        onTabShown(0)
    }

    /** Fills the screens' shared state from the SDK before any tab shows (ready SDK only). */
    private fun loadConsentState() {
        // Drops what a previous showing left in ConsentManager before the new values are stored.
        ConsentManager.clear()
        LRPrivacyManagerHelper.getConfiguration(object : ConfigurationCallback {
            override fun onResult(configuration: Configuration?, error: ConsentError?) {
                ConsentManager.configuration = configuration
            }
        })
        LRPrivacyManagerHelper.getGvl(object : VendorListCallback {
            override fun onResult(vendorList: VendorList?, error: ConsentError?) {
                ConsentManager.vendorList = vendorList
            }
        })
        // Reads back what the callbacks above stored. If they stored no configuration, conf is
        // null and the colors and the localization lookup get null too.
        val conf = ConsentManager.configuration
        ConsentManager.uiConfig = if (isDarkTheme()) conf?.uiConfig?.darkMode else conf?.uiConfig?.normalMode
        ConsentManager.langLocalization = TranslationsProvider.findLocalization(ConsentManager.language, conf)
        ConsentManager.publisherConfiguration = LRPrivacyManagerHelper.getPublisherConfiguration()
        // Runs after the publisher configuration is stored and before applyPublisherLockDefaults.
        ConsentManager.initConsentState()
        ConsentManager.applyPublisherLockDefaults()
    }

    private fun applyTexts() {
        val ui = ConsentManager.uiConfig
        val font = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont
        findViewById<ConstraintLayout>(R.id.pmParentLayout).setBackgroundColor(ui?.backgroundColor)
        header.root.setBackgroundColor(ui?.headerColor)
        tabBar.purposeTab.setText(R.string.consentui_purposes_tab)
        tabBar.vendorTab.setText(R.string.consentui_vendors_tab)
        tabBar.tabIndicator.setBackgroundColor(ui?.accentFontColor)
        listOf(tabBar.purposeTab, tabBar.vendorTab).forEach {
            it.setColor(ui?.tabTitleFontColor)
            it.setFontFamily(font?.androidBoldFontName)
        }
        // Without a localization, the two buttons keep the text from the layout.
        ConsentManager.langLocalization?.let {
            findViewById<Button>(R.id.pmAcceptAllBtn).setTextContent(it.giveConsentToAll)
            findViewById<Button>(R.id.pmDenyAllBtn).setTextContent(it.revokeConsentToAll)
        }
    }

    /** A tab tap: back to the pager (from the vendor details) on that tab. */
    private fun showTab(tab: Int) {
        // The cast throws if the container holds no NavHostFragment.
        val host = supportFragmentManager.findFragmentById(R.id.lrNavigationHostFragment) as NavHostFragment
        currentTab = tab
        // Pops back to the pager and drops an open vendor details screen, keeping the pager
        // itself. With the pager already on top, nothing is popped.
        host.navController.popBackStack(R.id.consentPagerScreen, false)
        (host.childFragmentManager.primaryNavigationFragment as? ConsentPagerScreen)?.showPage(tab)
        onTabShown(tab)
    }

    /** Moves the indicator under the shown tab. */
    fun onTabShown(tab: Int) {
        currentTab = tab
        // Any tab other than 0 is treated as the vendors tab.
        val target = if (tab == 0) tabBar.purposeTab.id else tabBar.vendorTab.id
        val params = tabBar.tabIndicator.layoutParams as ConstraintLayout.LayoutParams
        params.startToStart = target
        params.endToEnd = target
        // Setting the params back makes the layout apply the new constraints.
        tabBar.tabIndicator.layoutParams = params
    }

    private fun acceptAll() {
        // Accept all passes null data and a one-based tab: 1 from purposes, 2 from vendors.
        LRPrivacyManagerHelper.giveConsent(
            afterwards(ConsentEvent.ACCEPT_ALL_BUTTON_CLICKED), null, currentTab + 1, EventOrigin.ACCEPT_ALL
        )
    }

    private fun denyAll() {
        LRPrivacyManagerHelper.revokeAll(
            afterwards(ConsentEvent.DENY_ALL_BUTTON_CLICKED), currentTab + 1, EventOrigin.DENY_ALL
        )
    }

    /** Stores the choices made on the tabs (copies: the SDK filters the sets it gets). */
    private fun saveAndExit() {
        val data = ConsentData(
            specialFeaturesAllowed = ConsentManager.specialFeaturesAllowed.toMutableSet(),
            purposesAllowed = ConsentManager.purposesAllowed.toMutableSet(),
            purposesLegIntAllowed = ConsentManager.purposesLegIntAllowed.toMutableSet(),
            vendorsAllowed = ConsentManager.vendorsAllowed.toMutableSet(),
            vendorLegIntAllowed = ConsentManager.vendorLegIntAllowed.toMutableSet(),
            publisherTransparencyConsent = ConsentFlags(
                ConsentManager.publisherTransparencyAllowed, ConsentManager.vendorConsentAllowed
            )
        )
        LRPrivacyManagerHelper.giveConsent(
            afterwards(ConsentEvent.SAVE_AND_EXIT_BUTTON_CLICKED), data, currentTab + 1, EventOrigin.SAVE_AND_EXIT
        )
    }

    /** On success the button's event goes out and the screen closes; a failure keeps it open. */
    private fun afterwards(event: ConsentEvent) = object : ConsentCallback {
        override fun onComplete(success: Boolean, error: ConsentError?) {
            // A failure without an error dispatches nothing, and in either failure case the screen
            // stays open for another try.
            if (success) complete(event) else error?.let { LRPrivacyManagerHelper.dispatchError(it) }
        }
    }

    private fun complete(event: ConsentEvent) {
        // After a button succeeds, finish leads to onDestroy with isFinishing true, which calls
        // complete with EXIT_BUTTON_CLICKED. This guard stops that second pair of events.
        if (completed) return
        completed = true
        LRPrivacyManagerHelper.dispatchEvent(event)
        LRPrivacyManagerHelper.dispatchEvent(ConsentEvent.USER_ACTION_COMPLETE)
        finish()
    }

    /** Leaving by back counts as the close button. */
    override fun onDestroy() {
        // isFinishing is false when the system recreates the activity, for example on rotation, so
        // that does not count as an exit. The new instance then runs loadConsentState, which
        // clears ConsentManager first.
        if (isFinishing) complete(ConsentEvent.EXIT_BUTTON_CLICKED)
        super.onDestroy()
    }
}
