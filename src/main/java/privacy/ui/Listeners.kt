package privacy.ui

/** The publisher row of the vendors tab: the give/revoke-all text, its switch and the row. */
interface PublisherListener {
    fun onConsentClick(isTurned: Boolean)
    fun onPublisherSwitchClick()
    fun onPublisherClick(position: Int)
}

/** A vendor row of the vendors tab: its switch (by position) and its name (by vendor id). */
interface VendorClickListener {
    fun onSwitchClicked(position: Int)
    fun onItemNameClicked(vendorId: Int, position: Int)
}

/** The purpose row of a details list: back, and its consent and legitimate-interest switches. */
interface PurposeListener {
    fun onBackClick()
    fun onConsentStateChanged(isChecked: Boolean)
    fun onLegIntStateChanged(isChecked: Boolean)
}

/** A show/hide row of a details list. */
interface GroupListener {
    fun onShowHideList(position: Int)
}
