package privacy.ui

import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import app.consent.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.ViewUtils

fun bindGroupToggle(
    holder: GroupToggleHolder,
    vendor: VendorAdapterItem,
    position: Int,
    fontName: String?,
    isOn: Boolean
) {
    // The name is shown as is, with no asterisk even for non-custom vendors.
    holder.title.text = vendor.name

    ViewUtils.applyTextColor(holder.title, ConsentManager.uiConfig?.paragraphFontColor)
    ViewUtils.applyFont(holder.title, fontName)
    // Unlike bindGroup, there is no consent status here, so an unlocked row always shows on or
    // off.
    holder.statusTextView.text = if (vendor.isLocked == true) {
        ConsentManager.langLocalization?.alwaysOn
    } else {
        if (isOn) ConsentManager.langLocalization?.on else ConsentManager.langLocalization?.off
    }
    ViewUtils.applyTextColor(holder.statusTextView, ConsentManager.uiConfig?.paragraphFontColor)
    ViewUtils.applyFont(holder.statusTextView, fontName)

    // Tints the right compound drawable at index 2, skipping a blank color because parseColor
    // would throw.
    if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
        val drawableEnd = holder.statusTextView.compoundDrawables[2]
        if (drawableEnd != null && !(ConsentManager.uiConfig?.paragraphFontColor.isNullOrBlank())) {
            DrawableCompat.setTint(
                DrawableCompat.wrap(drawableEnd),
                Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor)
            )
        }
    }
}
