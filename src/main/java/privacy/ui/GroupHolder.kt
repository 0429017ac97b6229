/*
 * Caches the title, status label and switch container views of one vendor group row for bindGroup.
 */
package privacy.ui

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.VendorViewLayoutBinding

class GroupHolder(itemBinding: VendorViewLayoutBinding) : RecyclerView.ViewHolder(itemBinding.root){
    var title: TextView = itemBinding.tvGroupName
        private set
    val statusTextView: TextView = itemBinding.tvGroupSwitch
    /**
     * bindGroup resolves the asterisk string through this view's context.
     */
    val parentSwitch: LinearLayout = itemBinding.parentSwitch
}
