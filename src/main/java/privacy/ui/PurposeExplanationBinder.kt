/*
 * Fills the explanation row with the localized IAB explanation in the R.string.star_at_start
 * format, colored from the passed config. It can also swap the row's layout params to remove
 * margins.
 */
package privacy.ui

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.consent.ConsentManager
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.setColor
import util.setFontFamily

fun bindExplanation(holder: PurposeExplanationHolder,
                    context: Context,
                    fontName: String?,
                    config: UiConfig?,
                    resetMargins: Boolean) {
    // If no localization is loaded, the text is left as it was; a null iabExplanation formats as
    // an empty string.
    ConsentManager.langLocalization?.let {
        holder.explanationText.text =
            context.getString(R.string.star_at_start,
                it.iabExplanation ?: "")
    }
    holder.explanationText.setColor(config?.paragraphFontColor)
    holder.explanationText.setFontFamily(fontName)

    if (resetMargins) {
        // The new params keep no constraints from the inflated layout, and a later call with false
        // does not restore them.
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, 0, 0)
        holder.explanationText.layoutParams = layoutParams
    }
}
