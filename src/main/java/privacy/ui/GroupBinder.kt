/*
 * Fills one vendor group row with a title and a status label, both in the paragraph color and the
 * given font. The title gets the asterisk format unless the vendor is custom. The label text is
 * chosen from the lock state, the consent status and isOn, in that order. The label's right-hand
 * drawable is tinted to match when a color is set.
 */
package privacy.ui

import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import app.consent.ConsentManager
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.setColor
import util.setFontFamily

/**
 * Colors and labels are read from ConsentManager on every call, so a row bound before a config
 * change keeps its old look until it is bound again.
 */
fun bindGroup(
    holder: GroupHolder,
    vendor: VendorAdapterItem,
    position: Int,
    fontName: String?,
    isOn: Boolean,
    consentStatus: Int?
) {
    // A null or false isCustom counts as non-custom, so the name goes through the
    // R.string.asterisk format; only true shows the bare name.
    holder.title.text = if (vendor.isCustom == true) vendor.name else {
        holder.parentSwitch.context.getString(
            R.string.asterisk,
            vendor.name)
    }

    holder.title.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    holder.title.setFontFamily(fontName)
    // The lock check comes first: a locked vendor with consentStatus 97 still shows alwaysOn,
    // while an unlocked one with status 99 shows nothing even when isOn is true.
    holder.statusTextView.text = if (vendor.isLocked == true) {
        ConsentManager.langLocalization?.alwaysOn
    } else if (consentStatus == 97 || consentStatus == 99) {
        // these consent statuses show no on/off label
        ""
    } else {
        if (isOn) ConsentManager.langLocalization?.on else ConsentManager.langLocalization?.off
    }
    holder.statusTextView.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    holder.statusTextView.setFontFamily(fontName)

    if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand
        // drawable.
        val drawableEnd = holder.statusTextView.compoundDrawables[2]
        // A null or blank paragraph color leaves the drawable's tint as it was.
        if (drawableEnd != null && !(ConsentManager.uiConfig?.paragraphFontColor.isNullOrBlank())) {
            DrawableCompat.setTint(
                DrawableCompat.wrap(drawableEnd),
                Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor)
            )

        }
    }
}
