/*
 * Binds the publisher header row of a consent list from shared ConsentManager state and one
 * VendorAdapterItem. Text, visibility and click listeners are set only when a localization is
 * loaded. Colors are applied only when a UiConfig exists, and fonts are always applied. User
 * actions are passed to the PublisherListener, and the "consent to all" toggle keeps its on/off
 * state in a variable captured by its click handler.
 */
package privacy.ui

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.consent.ConsentManager
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.applyAccentColor
import util.applyAttributes
import util.isDarkTheme
import util.setColor
import util.setDrawableRight
import util.setFontFamily
import util.setSideDrawables
import util.setTextContent
import util.setTintColor

fun bindPublisher(
    holder: ConsentHolder,
    publisherListener: PublisherListener,
    vendorAdapterItem: VendorAdapterItem,
    ctx: Context,
    position: Int,
    regularFontName: String
) {
    val consentManager = ConsentManager
    val localization = consentManager.langLocalization

    if (localization != null) {
        // A null isCustom counts as false, which hides the title, the switch and the always-on
        // text.
        val isCustom = vendorAdapterItem.isCustom == true
        val publisherTitleVisibility = if (isCustom) View.VISIBLE else View.GONE
        val publisherSwitchVisibility =
            if (isCustom && vendorAdapterItem.isLocked != true && vendorAdapterItem.claimsConsent != false) View.VISIBLE else View.GONE
        val publisherAlwaysOnVisibility =
            if (isCustom && vendorAdapterItem.isLocked == true) View.VISIBLE else View.GONE
        val thirdPartyVisibility =
            if ((consentManager.vendorList?.vendorsList?.size
                    ?: -1
                ) > 0
            ) View.VISIBLE else View.GONE

        holder.publisherTitle.visibility = publisherTitleVisibility
        holder.publisherSwitchLabel.visibility = publisherSwitchVisibility
        holder.thirdPartyText.visibility = thirdPartyVisibility
        holder.publisherSwitch.visibility = publisherSwitchVisibility

        holder.alwaysOnText.text = localization.alwaysOn
        holder.alwaysOnText.contentDescription = localization.alwaysOn
        holder.alwaysOnText.visibility = publisherAlwaysOnVisibility
        // Read once at bind time. Later clicks flip only this captured copy, so the label
        // alternates between revoke and give on each click, and the new state goes to
        // onConsentClick.
        var isSwitchOn = consentManager.areAllVendorsAllowed()
        holder.consentAllText.setTextContent(
            if (isSwitchOn) localization.revokeConsentToAll else localization.giveConsentToAll
        )
        holder.consentAllText.setOnClickListener {
            isSwitchOn = !isSwitchOn
            holder.consentAllText.setTextContent(
                if (isSwitchOn) localization.revokeConsentToAll else localization.giveConsentToAll
            )
            publisherListener.onConsentClick(isSwitchOn)
        }
        holder.publisherSwitchLabel.text = ""

        holder.publisherSwitch.setOnClickListener {
            publisherListener.onPublisherSwitchClick()
        }
        // Move events on the switch are consumed
        holder.publisherSwitch.setOnTouchListener { v, event -> isMoveEvent(v, event) }
        // A null isTurned leaves the switch unchecked.
        holder.publisherSwitch.isChecked = vendorAdapterItem.isTurned ?: false
        holder.publisherSwitch.contentDescription = localization.accessibilityBooleanConsent.orEmpty()
        holder.publisherSwitch.applyAttributes(ctx.isDarkTheme(), ctx)
        holder.publisherTitle.text =
            consentManager.configuration?.consentDataConfig?.publisher?.name
        holder.publisherLayout.setOnClickListener { publisherListener.onPublisherClick(position) }
        holder.thirdPartyText.text = localization.thirdPartyVendors
    }

    // With no UiConfig, no colors or tints are applied, and the views keep whatever they already
    // had.
    consentManager.uiConfig?.apply {
        holder.consentAllText.applyAccentColor(this.accentFontColor)
        holder.publisherTitle.setColor(this.paragraphFontColor)
        holder.publisherLayout.setTintColor(this.paragraphFontColor)
        holder.publisherTitle.setSideDrawables(0, 0)
        holder.thirdPartyText.setColor(this.tabTitleFontColor)
        holder.publisherSwitchLabel.setDrawableRight(ContextCompat.getDrawable(holder.publisherLayout.context, R.drawable.lr_privacy_manager_ic_arrow_right), this.paragraphFontColor)
    }
        // Fonts are applied even when the localization or the UiConfig is missing.
        holder.consentAllText.setFontFamily(regularFontName)
        holder.publisherTitle.setFontFamily(regularFontName)
        holder.publisherSwitchLabel.setFontFamily(regularFontName)
        holder.thirdPartyText.setFontFamily(regularFontName)
}

/**
 * Returns true only for ACTION_MOVE, which consumes drags. Down, up and other events return false,
 * so the switch's own handling and the click listener still run.
 */
private fun isMoveEvent(view: View, event: MotionEvent?): Boolean {
    return event?.actionMasked == MotionEvent.ACTION_MOVE
}
