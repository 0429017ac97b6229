/*
 * Caches the title and status label of one vendor toggle row for bindGroupToggle; unlike
 * GroupHolder, it has no switch container.
 */
package privacy.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.VendorViewLayoutBinding

class GroupToggleHolder(itemBinding: VendorViewLayoutBinding) : RecyclerView.ViewHolder(itemBinding.root) {
    var title: TextView = itemBinding.tvGroupName
        private set
    val statusTextView: TextView = itemBinding.tvGroupSwitch
}
