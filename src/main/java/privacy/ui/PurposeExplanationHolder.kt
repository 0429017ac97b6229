/*
 * Caches the explanation text view of the purpose explanation row, which bindExplanation fills.
 */
package privacy.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import consent.ui.binding.IabLayoutBinding

class PurposeExplanationHolder(itemBinding: IabLayoutBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    var explanationText: TextView = itemBinding.pmPurposeExplanationText
        private set
}
