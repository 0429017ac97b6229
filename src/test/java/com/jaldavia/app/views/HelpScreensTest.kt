/*
 * Opens the FAQ-and-feedback screen and the our-apps Compose screen under Robolectric and checks
 * their visible texts and actions. Each test builds the activity and drains the main looper so
 * composition finishes, then gathers the texts with composeTexts. The second test finds a
 * clickable node in the semantics tree and invokes its click action directly.
 */
package com.jaldavia.app.views

import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.weather.SessionTracker
import com.jaldavia.app.tools.composeTexts
import com.jaldavia.app.views.faq.FaqAndFeedbackActivity
import com.jaldavia.app.views.ourapps.OurAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {

    @Test
    fun faqShowsItsActionsAndFeedbackOpensAMail() {
        val activity = Robolectric.buildActivity(FaqAndFeedbackActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = composeTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("FAQ and feedback", "Frequently asked questions", "Send feedback", "Contact us")))

        // The drawer's feedback item does what the screen's feedback button does.
        SessionTracker.sendFeedback(activity)
        // nextStartedActivity takes the intent the feedback call started. It is null if nothing
        // was started, and the next line then throws.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@jaldavia.example", mail.dataString)
        assertEquals("Feedback on JaldaVia", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun ourAppsListsTheApps() {
        val activity = Robolectric.buildActivity(OurAppsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = composeTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Our apps", "JaldaVia Radar", "JaldaVia Snow")))

        // A device with no app for the store link: the tap leaves the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Two levels below the content view lies the view that owns the semantics tree. Another
        // view structure makes this cast throw.
        val root = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        // Depth-first search of the unmerged tree. It returns a node that has a click action and a
        // direct child with the Radar app's title. Otherwise it returns the first match among its
        // children in order, or null.
        fun link(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsActions.OnClick) != null && node.children.any {
                    it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "JaldaVia Radar" } == true }) node
            else node.children.firstNotNullOfOrNull { link(it) }
        // The click action is invoked directly instead of dispatching a touch. With
        // checkActivities on, the test expects the screen to stay open when no installed app
        // handles the store link.
        link(root.semanticsOwner.unmergedRootSemanticsNode)!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertFalse(activity.isFinishing)
    }
}
