/*
 * Caches the single title view of a group header row, which bindGroupName fills.
 */
package privacy.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.OurPartnersBinding

class GroupNameHolder(itemBinding: OurPartnersBinding) : RecyclerView.ViewHolder(itemBinding.root) {
    var title: TextView = itemBinding.tvGroupName
        private set
}
