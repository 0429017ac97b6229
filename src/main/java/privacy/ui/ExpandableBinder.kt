/*
 * Binds a collapsible section header. bindExpandable styles the title and sets a click handler on
 * the row layout. Each click first reports the bound position to the GroupListener and then swaps
 * the title's right arrow. The expanded state is kept only in a tag on the title, keyed by the
 * arrow-up drawable id.
 */
package privacy.ui

import androidx.core.content.ContextCompat
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.setColor
import util.setDrawableRight
import util.setFontFamily
import util.setUnderline

private fun onExpandClick(
    listener: GroupListener,
    position: Int,
    holder: ExpandableViewHolder,
    config: UiConfig?
) {
    listener.onShowHideList(position)
    toggleExpanded(holder, config)
}

/**
 * A missing tag counts as collapsed, so the first click shows the up arrow and stores true, and
 * the next click shows the white down arrow and stores false.
 */
private fun toggleExpanded(holder: ExpandableViewHolder, config: UiConfig?) {
    holder.title.setDrawableRight(if (holder.title.getTag(R.drawable.lr_privacy_manager_ic_arrow_up) == true) {
            ContextCompat.getDrawable(holder.expandableLayout.context, R.drawable.lr_privacy_manager_ic_arrow_down_white)
        } else {
            ContextCompat.getDrawable(holder.expandableLayout.context, R.drawable.lr_privacy_manager_ic_arrow_up)
        }, config?.accentFontColor)
    // The tag is read again before it is rewritten, so negating it flips the old value that also
    // chose the arrow above.
    setExpandedTag(holder, !(holder.title.getTag(R.drawable.lr_privacy_manager_ic_arrow_up) == true))
}

fun bindExpandable(
    holder: ExpandableViewHolder,
    regularFontName: String?,
    listener: GroupListener,
    config: UiConfig?,
    name: String,
    position: Int,
    contentDescription: String,
) {
    holder.title.setColor(config?.paragraphFontColor)
    holder.title.text = name
    holder.title.contentDescription = contentDescription
    holder.title.setFontFamily(regularFontName)
    holder.title.setUnderline(config?.accentFontColor)
    // compoundDrawables index 2 is the right-side drawable, which is passed back together with the
    // accent color.
    holder.title.setDrawableRight(holder.title.compoundDrawables[2], config?.accentFontColor)
    // The position is captured at bind time and is what onShowHideList receives.
    holder.expandableLayout.setOnClickListener { onExpandClick(listener, position, holder, config) }
}

private fun setExpandedTag(holder: ExpandableViewHolder, isExpanded: Boolean) {
    holder.title.setTag(R.drawable.lr_privacy_manager_ic_arrow_up, isExpanded)
}
