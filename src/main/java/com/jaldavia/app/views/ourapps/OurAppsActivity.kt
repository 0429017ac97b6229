/*
 * Shows the AppLinks composable as a full-screen Compose page inside AppTheme, under a top app bar
 * that displays the activity title in onPrimary on a primary background with a back arrow.
 * AppLinks gets openPlayStore as its callback, so every link it reports leaves the app through a
 * view intent. The activity keeps no state of its own.
 */
package com.jaldavia.app.views.ourapps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import applinks.AppLinks
import theme.AppTheme

class OurAppsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                // Scaffold hands the bar's height to the body as innerPadding; applying it on the
                // Surface keeps the links from sliding under the top app bar.
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = {
                                Text(
                                    text = title as String,
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    fontWeight = FontWeight.Medium,
                                )
                            },
                            navigationIcon = {
                                IconButton(onClick = { onBackPressed() }) {
                                    // The null content description gives the arrow no spoken
                                    // label; the surrounding IconButton handles the tap and runs
                                    // back navigation.
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                                }
                            },
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        )
                    }
                ) { innerPadding ->
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // A bound reference to openPlayStore, so each URL AppLinks reports is
                        // started from this activity's context.
                        AppLinks(this@OurAppsActivity::openPlayStore)
                    }
                }
            }
        }
    }

    /**
     * Wraps the string in an ACTION_VIEW intent so whichever installed app handles that URI opens
     * it. With no such app the tap does nothing.
     */
    private fun openPlayStore(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
