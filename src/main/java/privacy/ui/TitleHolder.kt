/*
 * Caches the title and description views of a title row, which bindTitle fills.
 */
package privacy.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.TitleLayoutBinding

class TitleHolder(itemBinding: TitleLayoutBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    var title: TextView = itemBinding.pmTitleTv
        private set
    var description: TextView = itemBinding.pmTitleDescTv
        private set
}
