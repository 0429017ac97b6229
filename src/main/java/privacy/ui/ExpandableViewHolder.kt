/*
 * Holds the title text and the clickable layout of an expandable header row, which bindExpandable
 * styles and reads its expanded tag from.
 */
package privacy.ui

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.ShowHideListLayoutBinding

class ExpandableViewHolder(itemBinding: ShowHideListLayoutBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    val title: TextView = itemBinding.tvExpandTitle
    val expandableLayout: ConstraintLayout = itemBinding.pmPdFirstExpandableTitle
}
