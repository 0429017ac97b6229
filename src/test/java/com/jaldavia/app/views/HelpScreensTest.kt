package com.jaldavia.app.views

import android.content.Intent
import app.weather.SessionTracker
import com.jaldavia.app.tools.composeTexts
import com.jaldavia.app.views.faq.FaqAndFeedbackActivity
import com.jaldavia.app.views.ourapps.OurAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
    }
}
