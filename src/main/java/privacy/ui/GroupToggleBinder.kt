/*
 * Fills a vendor toggle row much like bindGroup, with two differences: the title never gets the
 * asterisk format, and no consent status can blank the label. A locked vendor shows alwaysOn; any
 * other vendor shows on or off from isOn. The label's right-hand drawable is tinted with the
 * paragraph color when one is set.
 */
package privacy.ui

import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import app.consent.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.setColor
import util.setFontFamily

fun bindGroupToggle(
    holder: GroupToggleHolder,
    vendor: VendorAdapterItem,
    position: Int,
    fontName: String?,
    isOn: Boolean
) {
    holder.title.text = vendor.name

    holder.title.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    holder.title.setFontFamily(fontName)
    // A null isLocked counts as unlocked, so that vendor shows on or off.
    holder.statusTextView.text = if (vendor.isLocked == true) {
        ConsentManager.langLocalization?.alwaysOn
    } else {
        if (isOn) ConsentManager.langLocalization?.on else ConsentManager.langLocalization?.off
    }
    holder.statusTextView.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    holder.statusTextView.setFontFamily(fontName)

    if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
        // Index 2 is the right drawable, since compoundDrawables is ordered left, top, right,
        // bottom.
        val drawableEnd = holder.statusTextView.compoundDrawables[2]
        if (drawableEnd != null && !(ConsentManager.uiConfig?.paragraphFontColor.isNullOrBlank())) {
            DrawableCompat.setTint(
                DrawableCompat.wrap(drawableEnd),
                Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor)
            )
        }
    }
}
