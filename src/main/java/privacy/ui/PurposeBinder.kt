/*
 * Binds a purpose or feature detail row. The bind sets up a back title, a description, an optional
 * "more info" section that expands, and consent and legitimate-interest controls. The caller
 * decides which controls are visible and whether each is fixed always-on. Each control is shown
 * either as a switch wired to the PurposeListener or as an always-on label, never both. Type 97
 * hides the consent text and both always-on labels.
 */
package privacy.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.applyAttributes
import util.expand
import util.isDarkTheme
import util.setBackgroundColor
import util.setColor
import util.setDrawableRight
import util.setDrawablesByName
import util.setFontFamily
import util.setSideDrawables

fun bindPurpose(
    type: Int?,
    title: String?,
    description: String?,
    legalDescription: String?,
    holder: PurposeViewHolder,
    context: Context,
    regularFontName: String?,
    boldFontName: String?,
    listener: PurposeListener,
    localization: LangLocalization?,
    config: UiConfig?,
    consentVisibility: Boolean,
    legIntVisibility: Boolean,
    isConsentState: Boolean,
    isLegIntState: Boolean,
    isConsentAlwaysOn: Boolean,
    isLegIntAlwaysOn: Boolean
) {
    holder.titleTextView.setOnClickListener { listener.onBackClick() }
    holder.titleTextView.setColor(config?.paragraphFontColor)
    holder.titleTextView.setDrawablesByName("arrow_left", "no_icon")
    holder.titleTextView.text = title
    holder.titleTextView.contentDescription = localization?.accessibilityBack.orEmpty()
    holder.titleTextView.setFontFamily(boldFontName)
    holder.divider.setBackgroundColor(config?.accentFontColor)

    // A TextView returns four compound drawables: left, top, right and bottom. Index 0 is tinted
    // only when it exists and the paragraph color is not blank, so Color.parseColor never receives
    // a blank value.
    if (holder.titleTextView.compoundDrawables.isNotEmpty()) {
        holder.titleTextView.compoundDrawables[0].takeIf {
            it != null && !config?.paragraphFontColor.isNullOrBlank()
        }?.apply {
            DrawableCompat.setTint(
                DrawableCompat.wrap(this),
                Color.parseColor(config?.paragraphFontColor)
            )
        }
    }
    holder.descriptionText.setColor(config?.paragraphFontColor)
    holder.descriptionText.setFontFamily(regularFontName)
    holder.descriptionText.text = description
    val legalDescriptionText =
        if (legalDescription != null) legalDescription.trim() else null
    if (legalDescriptionText.isNullOrBlank()) {
        holder.legalTextView.visibility = View.GONE
        holder.legalDescriptionText.visibility = View.GONE
    } else {
        holder.legalTextView.setColor(config?.paragraphFontColor)
        holder.legalTextView.text = localization?.moreInfo
        // The type id picks the accessibility description
        when (type) {
            96, 97, 98 -> {
                holder.legalTextView.contentDescription = localization?.accessibilityPurposeInfo.orEmpty()
            }
            99, 100 -> {
                holder.legalTextView.contentDescription = localization?.accessibilityFeatureInfo.orEmpty()
            }
        }

        holder.legalTextView.setFontFamily(regularFontName)
        // The legal section starts collapsed on every bind, with the white down arrow on the
        // right.
        holder.legalTextView.setSideDrawables(0, R.drawable.lr_privacy_manager_ic_arrow_down_white)
        if (holder.legalTextView.compoundDrawables.isNotEmpty()) {
            holder.legalTextView.compoundDrawables[2]
                .takeIf {
                    it != null && !config?.accentFontColor.isNullOrBlank()
                }?.apply {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(this),
                        Color.parseColor(config?.accentFontColor)
                    )
                }
        }

        // The click handler reads the visibility that expand() leaves, so the arrow follows the
        // result of expand().
        holder.legalTextView.setOnClickListener { onLegalTextClick(holder, context, config) }
        holder.legalDescriptionText.setFontFamily(regularFontName)
        holder.legalDescriptionText.text = legalDescription
        holder.legalDescriptionText.visibility = View.GONE
        holder.legalDescriptionText.setColor(config?.paragraphFontColor)
    }

    holder.purposeConsentText.setColor(config?.paragraphFontColor)
    holder.purposeConsentText.text = localization?.consent
    holder.purposeConsentText.setFontFamily(regularFontName)
    holder.purposeConsentText.visibility =
        if (consentVisibility && type != 97) View.VISIBLE else View.GONE
    holder.legIntText.setColor(config?.paragraphFontColor)
    holder.legIntText.text = localization?.legitimateInterest
    holder.legIntText.setFontFamily(regularFontName)
    holder.legIntText.visibility = if (legIntVisibility) View.VISIBLE else View.GONE

    if (isConsentAlwaysOn.not()) {
        holder.consentSwitch.visibility = View.VISIBLE
        holder.consentSwitch.visibility = if (consentVisibility) View.VISIBLE else View.GONE
        // The listener is removed before isChecked is set, so a bind or a recycled row does not
        // report a change the user did not make. It is then attached again.
        holder.consentSwitch.setOnCheckedChangeListener(null)
        holder.consentSwitch.isChecked = isConsentState
        holder.consentSwitch.contentDescription = localization?.accessibilityBooleanConsent.orEmpty()
        holder.consentSwitch.applyAttributes(context.isDarkTheme(), context)
        holder.consentSwitch.setOnCheckedChangeListener { _, isSelected ->
            listener.onConsentStateChanged(isSelected)
        }
        holder.alwaysOnText.visibility = View.GONE
    } else {
        // Both consent views are hidden first, and the always-on label is shown again only for a
        // visible consent on a type other than 97.
        holder.consentSwitch.visibility = View.GONE
        holder.alwaysOnText.visibility = View.GONE
        if (consentVisibility && type != 97) {
            bindAlwaysOn(holder, config, localization, regularFontName)
        }
    }

    if (isLegIntAlwaysOn.not()) {
        // The same detach, set and reattach order as the consent switch keeps bind-time state from
        // reaching onLegIntStateChanged.
        holder.legIntSwitch.setOnCheckedChangeListener(null)
        holder.legIntSwitch.isChecked = isLegIntState
        holder.legIntSwitch.contentDescription = localization?.accessibilityBooleanLI.orEmpty()
        holder.legIntSwitch.visibility = if (legIntVisibility) View.VISIBLE else View.GONE
        holder.legIntSwitch.applyAttributes(context.isDarkTheme(), context)
        holder.legIntSwitch.setOnCheckedChangeListener { _, isSelected ->
            listener.onLegIntStateChanged(isSelected)
        }
        holder.legIntOnText.visibility = View.GONE
    } else {
        holder.legIntSwitch.visibility = View.GONE
        holder.legIntOnText.visibility = View.GONE
        // The always-on label checks type 97, while the legitimate-interest text above does not.
        if (legIntVisibility && type != 97) {
            bindLegIntAlwaysOn(holder, config, localization, regularFontName)
        }
    }
}

private fun onLegalTextClick(
    holder: PurposeViewHolder,
    context: Context,
    config: UiConfig?
) {
    // Arrow choice: if the description is still GONE after expand(), the down arrow is shown;
    // otherwise the up arrow is shown.
    holder.legalDescriptionText.expand()
    val drawable =
        if (holder.legalDescriptionText.visibility == View.GONE) ContextCompat.getDrawable(context, R.drawable.lr_privacy_manager_ic_arrow_down_white)
        else ContextCompat.getDrawable(context, R.drawable.lr_privacy_manager_ic_arrow_up)

    holder.legalTextView.setDrawableRight(drawable, config?.accentFontColor)
}

/**
 * Colors, sets the font of and shows the consent always-on label with the localized alwaysOn text.
 */
private fun bindAlwaysOn(
    holder: PurposeViewHolder,
    config: UiConfig?,
    localization: LangLocalization?,
    regularFontName: String?,
) {
    holder.alwaysOnText.setColor(config?.paragraphFontColor)
    holder.alwaysOnText.setFontFamily(regularFontName)
    holder.alwaysOnText.text = localization?.alwaysOn
    holder.alwaysOnText.visibility = View.VISIBLE
}

/**
 * Does the same for the legitimate-interest always-on label.
 */
private fun bindLegIntAlwaysOn(
    holder: PurposeViewHolder,
    config: UiConfig?,
    localization: LangLocalization?,
    regularFontName: String?,
) {
    holder.legIntOnText.setColor(config?.paragraphFontColor)
    holder.legIntOnText.setFontFamily(regularFontName)
    holder.legIntOnText.text = localization?.alwaysOn
    holder.legIntOnText.visibility = View.VISIBLE
}
