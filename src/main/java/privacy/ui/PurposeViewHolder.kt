/*
 * Holds the views of a purpose detail row that bindPurpose fills. These are a title that acts as a
 * back button, a divider, a description, a "more info" label with its collapsible legal text, and
 * a consent switch and a legitimate-interest switch. Each switch has a label, and each has an
 * always-on text that replaces it when the choice is fixed.
 */
package privacy.ui

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.PurposeSwitchLayoutBinding
import android.view.View

class PurposeViewHolder(itemBinding: PurposeSwitchLayoutBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    val titleTextView: TextView = itemBinding.pmPdTitleTv
    val divider: View = itemBinding.dividerView
    val descriptionText: TextView = itemBinding.pmPdDescTv
    val legalTextView: TextView = itemBinding.pmPdPurposeLegalTv
    val legalDescriptionText: TextView = itemBinding.lpmPdLegalDescTv
    val purposeConsentText: TextView = itemBinding.pmPdPurposeConsentTv
    val consentSwitch: SwitchCompat = itemBinding.pmPdPurposeConsentSwitch
    val alwaysOnText: TextView = itemBinding.tvPurposeAlwaysOn
    val legIntText: TextView = itemBinding.pmPdLegitimateInterestTv
    val legIntOnText: TextView = itemBinding.pmPdLegitimateInterestOnTv
    val legIntSwitch: SwitchCompat = itemBinding.pmPdLegitimateInterestSwitch
}
