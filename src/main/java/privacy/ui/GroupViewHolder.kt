/*
 * Exposes the views of a group row that has a switch: the group name, a label next to the switch,
 * the switch itself and the enclosing linear layout.
 */
package privacy.ui

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.SwitchGroupVendorsBinding

class GroupViewHolder(itemBinding: SwitchGroupVendorsBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    val groupName: TextView = itemBinding.tvGroupName
    val switchLabel: TextView = itemBinding.tvGroupSwitch
    val groupSwitch: SwitchCompat = itemBinding.swGroup
    val parentLayout: LinearLayout = itemBinding.parentSwitch
}
