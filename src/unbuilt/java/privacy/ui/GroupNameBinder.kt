package privacy.ui

import app.consent.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import util.ViewUtils

fun bindGroupName(holder: GroupNameHolder, vendor: VendorAdapterItem, fontName: String?) {
    holder.title.apply {
        text = vendor.name
    }

    // Uses the tab title color, not the paragraph color that item rows use.
    ViewUtils.applyTextColor(holder.title, ConsentManager.uiConfig?.tabTitleFontColor)
    ViewUtils.applyFont(holder.title, fontName)
}
