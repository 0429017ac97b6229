/*
 * Drives the consent screens through Robolectric and checks the consent that ends up stored by
 * decoding the SDK's TC string. Before each test, readySdk inits AppContext, sets Hosts.PROPERTY
 * to what StandInServer.start(0) returns, stamps selmemex_app_id_time in the SDK's preferences and
 * polls until LRPrivacyManagerHelper.isSdkReady is true. The screen tests open ParentHomeScreen,
 * click its buttons, use waitFor until the activity finishes, then read purposes and vendors
 * through core(). The last two tests bind a SwitchCategoryAdapter holder and a PurposeViewHolder
 * several times by hand. They check that a reused holder acts only on its latest binding.
 */
package com.selmemex.mobilesdk.ui

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.LRPrivacyManagerHelper
import app.consent.ui.SwitchCategoryAdapter
import app.weather.AppContext
import app.gdpr.consent.ConsentManager
import com.jaldavia.app.R
import com.jaldavia.app.api.Hosts
import com.jaldavia.app.views.AskForCookiesActivity
import com.jaldavia.server.StandInServer
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consent.tcstring.TcStringDecoder
import consent.ui.binding.PurposeSwitchLayoutBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import privacy.ui.PurposeListener
import privacy.ui.PurposeViewHolder
import privacy.ui.bindPurpose
import java.time.Duration

/**
 * The consent screen and the wall, behind the licence check: the state after a good configuration
 * is given by the test (a recent good fetch), as in ConsentSdkTest. instrumentedPackages gives
 * these tests their own sandbox, so the SDK they ready does not leak into other test classes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.selmemex.mobilesdk.ui"])
class ConsentScreensTest {

    /**
     * Polls for up to 15 seconds of wall time. Each round advances the main looper's clock by 50
     * ms so due callbacks run, then sleeps 10 ms so background threads can progress. If the
     * condition is still false at the end, the assert fails the test with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    @Before
    fun readySdk() {
        val context = RuntimeEnvironment.getApplication()
        AppContext.init(context)
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0))
        // The value is the current time in milliseconds as a string. commit stores it
        // synchronously, before ConsentManager.runWhenReady starts.
        context.getSharedPreferences("com.selmemex.mobilesdk.preferences", 0).edit()
            .putString("selmemex_app_id_time", System.currentTimeMillis().toString()).commit()
        // The callback is empty; readiness is awaited by polling isSdkReady instead.
        ConsentManager.runWhenReady(context) {}
        waitFor { LRPrivacyManagerHelper.isSdkReady() }
    }

    /**
     * Decodes whatever TC string the SDK holds now. The two !! fail the test with a
     * NullPointerException if no string is stored or it does not decode.
     */
    private fun core() = TcStringDecoder().decode(LRPrivacyManagerHelper.getTcString()!!)!!.coreSegment

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views exist and take clicks.
     */
    private fun screen() = Robolectric.buildActivity(ParentHomeScreen::class.java).setup().get()

    /**
     * Collects the text of each TextView under the view, depth first in child order; buttons count
     * since Button extends TextView, and other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The vendors tab's row of the named vendor, once the tab shows it. */
    private fun vendorRow(screen: ParentHomeScreen, name: String): View {
        // The list may fill after the click, so the row is searched inside waitFor rather than
        // once.
        screen.findViewById<View>(R.id.pmVendorTab).performClick()
        var row: View? = null
        waitFor {
            val list = screen.findViewById<RecyclerView?>(R.id.pmVlRecyclerView)
            // Matches by prefix, so row text that only begins with the name still matches. Only
            // children currently attached to the RecyclerView are searched.
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { texts(it).any { t -> t.startsWith(name) } } }
            row != null
        }
        return row!!
    }

    @Test
    fun acceptAllStoresFullConsentAndFinishesTheWall() {
        // The wall activity is opened before the screen; accept all must end with both of them
        // finishing.
        val wall = Robolectric.buildActivity(AskForCookiesActivity::class.java).setup().get()
        val screen = screen()
        screen.findViewById<View>(R.id.pmAcceptAllBtn).performClick()
        waitFor { wall.isFinishing && screen.isFinishing }
        assertEquals(setOf(1, 2, 3, 4, 7, 8, 9), core().purposeConsents)
        assertEquals(setOf(1, 2, 4, 8, 21), core().vendorConsents)
    }

    @Test
    fun denyAllStoresNone() {
        val screen = screen()
        screen.findViewById<View>(R.id.pmDenyAllBtn).performClick()
        waitFor { screen.isFinishing }
        assertTrue(core().purposeConsents.isEmpty() && core().vendorConsents.isEmpty())
    }

    @Test
    fun vendorSwitchedOffIsAbsentAfterSave() {
        // Stores accept-all consent first, so the vendor's switch starts on and the click turns it
        // off.
        var accepted = false
        LRPrivacyManagerHelper.giveConsent(object : app.consent.ConsentCallback {
            override fun onComplete(success: Boolean, error: app.consent.ConsentError?) { accepted = success }
        }, null, 1, com.selmemex.mobilesdk.model.EventOrigin.ACCEPT_ALL)
        waitFor { accepted }
        val screen = screen()
        vendorRow(screen, "Dune Media").findViewById<View>(R.id.swGroup).performClick()
        screen.findViewById<View>(R.id.pmSaveAndExitBtn).performClick()
        waitFor { screen.isFinishing }
        // This is the vendor set expected after accept all in the first test, without 4.
        assertEquals(setOf(1, 2, 8, 21), core().vendorConsents)
    }

    @Test
    fun detailsShowTheVendorsPurposes() {
        val screen = screen()
        // Clicking the row itself, not its swGroup switch, opens the details. The wait holds until
        // pmVdFirstRv has exactly three children, then reads their texts.
        vendorRow(screen, "Dune Media").performClick()
        waitFor {
            val list = screen.findViewById<RecyclerView?>(R.id.pmVdFirstRv)
            list != null && list.childCount == 3
        }
        val purposes = texts(screen.findViewById(R.id.pmVdFirstRv))
        assertTrue(purposes.toString(), purposes.contains("Use limited data to select advertising"))
    }

    @Test
    fun recycledCategoryRowShowsItsStatusAndABulletRowIgnoresTaps() {
        val clicks = mutableListOf<Int>()
        val adapter = SwitchCategoryAdapter(object : SwitchCategoryAdapter.SwitchListener {
            override fun onItemNameClicked(position: Int, type: Int, id: Int) { clicks.add(id) }
            override fun onSwitchItemClicked(position: Int, type: Int, id: Int) { clicks.add(id) }
        }, null, false, "", "")
        // Position 0 has showSwitch = true and position 1 has no switch shown.
        adapter.setCategories(listOf(SwitchCategory(1, "Purpose", 101, showSwitch = true), SwitchCategory(2, "Item", 104)))
        val holder = adapter.onCreateViewHolder(FrameLayout(screen()), 0)
        // Binding 1, then 0, then 1 on one holder reuses it both ways. The switch text must be
        // visible after coming from row 1, and after the last binding neither click may reach the
        // listener.
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.switchTv.visibility)
        adapter.onBindViewHolder(holder, 1)
        holder.parentLayout.performClick()
        holder.switchView.performClick()
        assertEquals(emptyList<Int>(), clicks)
    }

    @Test
    fun recycledPurposeRowReportsChangesToItsOwnListenerOnly() {
        val screen = screen()
        // One holder is bound twice, as a RecyclerView reuses it; the binding is inflated with no
        // parent.
        val holder = PurposeViewHolder(PurposeSwitchLayoutBinding.inflate(LayoutInflater.from(screen), null, false))
        val changes = mutableListOf<String>()
        fun bind(name: String, on: Boolean) = bindPurpose(101, name, null, null, holder, screen, null, null, object : PurposeListener {
            override fun onBackClick() {}
            override fun onConsentStateChanged(isChecked: Boolean) { changes.add("$name consent") }
            override fun onLegIntStateChanged(isChecked: Boolean) { changes.add("$name legInt") }
        }, null, null, true, true, on, on, false, false)
        bind("first", false)
        bind("second", true)
        // Clicks after the second binding must reach only the second listener, one entry per
        // switch. Any "first" entry would mean the earlier listener is still attached.
        holder.consentSwitch.performClick()
        holder.legIntSwitch.performClick()
        assertEquals(listOf("second consent", "second legInt"), changes)
    }
}
