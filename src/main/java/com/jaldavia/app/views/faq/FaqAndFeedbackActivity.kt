/*
 * Shows a Compose help screen with a top bar and a body that offers FAQ, feedback and contact-us
 * actions. onCreate sets the content, which passes down RootContent, ScaffoldContent, the top bar
 * and ScaffoldBody to ActionsContent. The alternateTitle flag is threaded through every level,
 * choosing the bar title and also reaching FaqAndFeedbackContent. The three actions are private
 * methods passed as references: FAQ opens a web page in a Custom Tab, and the other two are handed
 * to SupportActions with this activity.
 */
package com.jaldavia.app.views.faq

import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.jaldavia.app.R
import support.SupportActions
import theme.AppTheme
import ui.FaqAndFeedbackContent

class FaqAndFeedbackActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always false here, so TitleText resolves R.string.appbar_title and FaqAndFeedbackContent
        // receives false.
        setContent { RootContent(alternateTitle = false) }
    }

    @Composable
    private fun RootContent(alternateTitle: Boolean) {
        AppTheme {
            ScaffoldContent(alternateTitle)
        }
    }

    @Composable
    private fun ScaffoldContent(alternateTitle: Boolean) {
        // The Scaffold measures the top bar and reports the space it takes as paddingValues;
        // ScaffoldBody must apply them or its content would sit under the bar.
        Scaffold(
            topBar = { TopBarContent(alternateTitle) },
            content = { paddingValues -> ScaffoldBody(alternateTitle, paddingValues) }
        )
    }

    @Composable
    private fun TopBarContent(alternateTitle: Boolean) {
        // The primary-coloured bar matches the onPrimary text colour chosen in TitleText, so the
        // two must change together.
        val colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary
        )
        TopAppBar(
            title = { TitleText(alternateTitle) },
            navigationIcon = { NavigationIcon() },
            colors = colors
        )
    }

    @Composable
    private fun TitleText(alternateTitle: Boolean) {
        Text(
            text = stringResource(if(alternateTitle) R.string.alternate_appbar_title else R.string.appbar_title),
            fontWeight = FontWeight.Medium,
            fontSize = 20.sp,
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    @Composable
    private fun NavigationIcon() {
        // The arrow runs the activity's own back handling, so it behaves the same as the system
        // back gesture.
        IconButton(onClick = {
            @Suppress("DEPRECATION")
            onBackPressed()
        }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }

    @Composable
    private fun ScaffoldBody(alternateTitle: Boolean, innerPaddingValues: PaddingValues) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPaddingValues),
            color = MaterialTheme.colorScheme.background
        ) {
            ActionsContent(alternateTitle)
        }
    }

    @Composable
    private fun ActionsContent(alternateTitle: Boolean) {
        // Member references keep the shared composable free of Android calls; it only decides when
        // each action runs, and each then uses this activity as its context.
        FaqAndFeedbackContent(
            alternateTitle,
            ::openFaqFlow,
            ::openFeedbackFlow,
            ::startContactUs,
        )
    }

    private fun openFaqFlow() {
        // The toolbar colour is set only for the light scheme, so in dark mode the tab uses its
        // default colour; sharing is off and the URL bar hides on scroll.
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setColorSchemeParams(
                CustomTabsIntent.COLOR_SCHEME_LIGHT,
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .build(),
            )
            .build()
        // Extra HTTP headers sent along with the page request
        val bundle = Bundle()
        // Each key in this bundle becomes a header name and its value the header value.
        bundle.putString("X-Reamaze-Embed", "Android")
        // Browsers that read this extra add the headers to the first request; the extras must be
        // on the intent before launchUrl sends it.
        customTabsIntent.intent.putExtra("com.android.browser.headers", bundle)
        customTabsIntent.launchUrl(this, Uri.parse("https://support-desk.example/"))
    }

    private fun openFeedbackFlow() {
        // Feedback handling is delegated entirely to SupportActions, which gets this activity as
        // context.
        SupportActions.openFeedback(this)
    }

    private fun startContactUs() {
        SupportActions.openContactUs(this)
    }
}
