/*
 * Shows a screen with three choices: give consent, subscribe, or close. It finishes itself once
 * consent is fully accepted or once the subscription screen returns RESULT_OK. A ConsentManager
 * listener registered in onCreate handles the accept-all event. The subscription path goes through
 * startActivityForResult and onActivityResult.
 */
package com.jaldavia.app.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.views.subscriptions.SubscribeActivity
import consent.ConsentEvent
import consent.ConsentListener
import databinding.AskForCookiesBinding
import app.consent.ConsentError
import app.gdpr.consent.ConsentManager

class AskForCookiesActivity : AppCompatActivity() {

    private lateinit var binding: AskForCookiesBinding

    private fun onConsentClick(view: View) {
        ConsentManager.requestConsentCheck()
    }

    private fun onSubscribeClick(view: View) {
        val intent = Intent(this, SubscribeActivity::class.java)
        startActivityForResult(intent, 1000)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Any request code is accepted; SubscribeActivity sets RESULT_OK after it shows an active
     * subscription, so coming back from it with an active subscription closes this screen too.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AskForCookiesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.consentButton.setOnClickListener(this::onConsentClick)
        binding.subscribeButton.setOnClickListener(this::onSubscribeClick)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        ConsentManager.registerConsentListener(object : ConsentListener {
            override fun onEvent(event: ConsentEvent) {
                // Only the accept-all event acts: ads are preloaded with the audit id before the
                // screen closes, and every other event and every error is ignored.
                if (event == ConsentEvent.ACCEPT_ALL_BUTTON_CLICKED) {
                    Ads.preload(ConsentManager.retrieveAuditId())
                    finish()
                }
            }

            override fun onError(error: ConsentError) {
                return
            }
        })
    }
}
