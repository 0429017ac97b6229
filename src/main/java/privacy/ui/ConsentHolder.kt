/*
 * Caches the views of one publisher row in a RecyclerView so that binding code can fill them
 * without looking them up again on each bind.
 */
package privacy.ui

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.PublisherItemBinding

/**
 * Most views come from the nested publisher layout; only consentAllText and thirdPartyText sit at
 * the top level of the binding.
 */
class ConsentHolder(itemBinding: PublisherItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
    /**
     * Every field has a private setter, so code outside the holder can read these views but cannot
     * swap them for others.
     */
    var consentAllText: TextView = itemBinding.pmVlConsentAllTv
        private set
    var thirdPartyText: TextView = itemBinding.pmVlThirdPartyTv
        private set
    var publisherTitle: TextView = itemBinding.pmVlPublisherLayout.tvGroupName
        private set
    var publisherSwitchLabel: TextView = itemBinding.pmVlPublisherLayout.tvGroupSwitch
        private set
    var publisherSwitch: SwitchCompat = itemBinding.pmVlPublisherLayout.swGroup
        private set
    /**
     * This is the root of the nested publisher layout, so it contains the title, switch label,
     * switch and always-on views that are taken from the same nested binding.
     */
    var publisherLayout: LinearLayout = itemBinding.pmVlPublisherLayout.root
        private set
    var alwaysOnText: TextView = itemBinding.pmVlPublisherLayout.tvPurposeAlwaysOn
        private set
}
