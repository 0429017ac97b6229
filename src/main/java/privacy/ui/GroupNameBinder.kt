/*
 * Sets a group header row's title to the plain vendor name, in the tab-title color and the given
 * font.
 */
package privacy.ui

import app.consent.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.setColor
import util.setFontFamily

fun bindGroupName(holder: GroupNameHolder, vendor: VendorAdapterItem, fontName: String?) {
    holder.title.apply {
        text = vendor.name
    }

    // Header titles use the tab-title color, not the paragraph color that vendor rows use.
    holder.title.setColor(ConsentManager.uiConfig?.tabTitleFontColor)
    holder.title.setFontFamily(fontName)
}
