/*
 * Binds one vendor row and sends its taps back to a VendorClickListener: a tap on the row reports
 * the vendor id and position, and a tap on the switch reports only the position. The switch shows
 * only for unlocked vendors with purposes, and its checked state comes from isTurned. A touch
 * listener that consumes move events stops the switch from being dragged. Colors and labels are
 * read from ConsentManager on every bind.
 */
package privacy.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.consent.ConsentManager
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.applyAttributes
import util.isDarkTheme
import util.setColor
import util.setDrawableRight
import util.setFontFamily
import util.setTintColor

fun bindVendor(holder: GroupViewHolder,
               switchListener: VendorClickListener,
               vendor: VendorAdapterItem,
               position: Int,
               ctx: Context,
               regularFontName: String) {
    // As in bindGroup, a null or false isCustom sends the name through the asterisk format.
    holder.groupName.text =
        if (vendor.isCustom == true) vendor.name else ctx.getString(R.string.asterisk,
            vendor.name)
    holder.parentLayout.setTintColor(ConsentManager.uiConfig?.paragraphFontColor)

    // Null counts as locked and as not claiming consent, so the switch shows only for an
    // explicitly unlocked vendor that claims consent (has purposes).
    holder.groupSwitch.visibility =
        if ((vendor.isLocked != false || vendor.hasPurposes != true)) View.GONE else View.VISIBLE
    // Locked rows get the alwaysOn label next to a hidden switch; every other row gets an empty
    // label.
    holder.switchLabel.text =
        if (vendor.isLocked == true) ConsentManager.langLocalization?.alwaysOn else ""
    // A null isTurned shows unchecked. Setting isChecked in code is not a click, so it does not
    // notify switchListener.
    holder.groupSwitch.isChecked = vendor.isTurned == true
    // Returning true for a move event consumes it, so the thumb cannot be dragged. Every other
    // event returns false and reaches the switch, so a tap still toggles it and fires its click
    // listener.
    holder.groupSwitch.setOnTouchListener { _: View, event: MotionEvent? ->
        isMoveEvent(
            event
        )
    }
    holder.groupSwitch.contentDescription = ConsentManager.langLocalization?.accessibilityBooleanConsent ?: ""
    holder.groupSwitch.applyAttributes(ctx.isDarkTheme(), ctx)
    holder.switchLabel.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    holder.groupName.setColor(ConsentManager.uiConfig?.paragraphFontColor)
    // Every row gets the right-arrow drawable on its label, passed along with the paragraph color.
    holder.switchLabel.setDrawableRight(ContextCompat.getDrawable(holder.parentLayout.context,
            R.drawable.lr_privacy_manager_ic_arrow_right),
        ConsentManager.uiConfig?.paragraphFontColor)

    // Both click listeners are replaced on each bind, so a recycled holder reports the vendor and
    // position of its latest bind.
    holder.parentLayout.setOnClickListener { view: View ->
        onItemNameClicked(switchListener,
            vendor,
            position,
            view)
    }
    holder.groupSwitch.setOnClickListener { view: View ->
        onSwitchClicked(switchListener, position, view)
    }
    holder.groupName.setFontFamily(regularFontName)
    holder.switchLabel.setFontFamily(regularFontName)
}

/**
 * Returns true only for a non-null event whose masked action is a move.
 */
@SuppressLint("ClickableViewAccessibility")
private fun isMoveEvent(event: MotionEvent?) = event != null && event.actionMasked == MotionEvent.ACTION_MOVE

private fun onSwitchClicked(switchListener: VendorClickListener,
                            position: Int,
                            v: View) {
    switchListener.onSwitchClicked(position)
}

private fun onItemNameClicked(switchListener: VendorClickListener,
                              vendor: VendorAdapterItem,
                              position: Int,
                              v: View) {
    // A vendor with no id is reported with 9999 in its place.
    switchListener.onItemNameClicked(vendor.id ?: 9999, position)
}
