/*
 * Renders consent categories as RecyclerView rows that show either a real switch or a text label,
 * depending on the showSwitches flag fixed at construction. A caller supplies the list through
 * setCategories, which redraws every row. onBindViewHolder then treats each row one of two ways:
 * type 104 rows become indented, non-clickable bullet lines, while all other rows get a label or
 * switch, tinted icons, click callbacks and an accessibility description. Row taps and switch taps
 * are reported through the optional SwitchListener with the bound position, type and id. Colors
 * and texts come from ConsentManager's uiConfig and langLocalization, so they must be set before
 * binding for those to appear.
 */
package app.consent.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.consent.ConsentManager
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.SwitchCategory
import consent.ui.binding.SwitchGroupParentBinding
import util.setFontFamily
import util.applyRippleColor
import util.setColor
import util.isDarkTheme
import util.setSideDrawables
import util.applyAttributes

class SwitchCategoryAdapter(
    private val listener: SwitchListener?,
    private val accentColor: String?,
    private val showSwitches: Boolean = false,
    private val boldFontName: String,
    private val regularFontName: String
) :
    RecyclerView.Adapter<SwitchCategoryAdapter.CategoryViewHolder>() {

    /**
     * Captured from the parent in onCreateViewHolder, so it stays null until the first row is
     * created; binding code falls back to fixed pixel values, or skips steps, while it is null.
     */
    private var context: Context? = null

    /**
     * Starts empty; getItemCount still treats a null list as zero rows.
     */
    private var categories: List<SwitchCategory>? = emptyList()

    override fun getItemCount(): Int {
        return this.categories?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryViewHolder {
        context = parent.context
        val itemBinding = SwitchGroupParentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CategoryViewHolder(itemBinding)
    }

    /**
     * Replaces the whole list and redraws all rows, since no per-item diff is computed; the click
     * lambdas bound afterwards capture positions in this list.
     */
    fun setCategories(list: List<SwitchCategory>) {
        this.categories = list
        this.notifyDataSetChanged()
    }

    /**
     * Both callbacks receive the position the row was bound at, plus the category's type and id,
     * so a receiver can identify the category without reading the list.
     */
    interface SwitchListener {
        fun onItemNameClicked(position: Int, type: Int, id: Int)
        fun onSwitchItemClicked(position: Int, type: Int, id: Int)
    }

    /**
     * Caches the four views of one inflated row so rebinding needs no lookups.
     */
    class CategoryViewHolder(itemBinding: SwitchGroupParentBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        val nameTv: TextView = itemBinding.tvGroupName
        val switchTv: TextView = itemBinding.tvGroupSwitch
        val switchView: SwitchCompat = itemBinding.swGroup
        val parentLayout: ConstraintLayout = itemBinding.layoutParentGroup
    }

    /**
     * Puts one leading-margin span over the whole text: the first line is indented marginFirstLine
     * pixels and every wrapped line marginNextLines. With 0 and 50, wrapped lines of a bullet row
     * start 50 px in, under the name rather than under the bullet.
     */
    private fun buildIndentedText(text: String, marginFirstLine: Int, marginNextLines: Int) =
        SpannableString(text).apply {
            setSpan(
                LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
                0, text.length, 0
            )
        }

    /**
     * Decides from type and id range whether the name is shown through the asterisk string. For
     * example, type 99 with id 11 qualifies but id 12 does not, and types 97 and 98 need an id
     * below 24. Type 101 qualifies when it is not custom or when its id is below 24, so a custom
     * 101 with id 30 gets no asterisk. Any other type gets none.
     */
    private fun shouldShowAsterisk(category: SwitchCategory): Boolean {
        return category.type == 101 && !category.isCustom ||
                category.type == 101 && category.id < 24 ||
                category.type == 97 && category.id < 24 ||
                category.type == 98 && category.id < 24 ||
                category.type == 99 && category.id < 12 ||
                category.type == 100 && category.id < 12
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories?.get(position) ?: return

        if (category.type == 104) {
            holder.nameTv.maxLines = 2
            holder.nameTv.text =
                "     \u2022     " + category.name
            // The spanned text is what stays on screen; it indents the wrapped line of the name,
            // which is capped at two lines, by 50 px.
            holder.nameTv.text =
                buildIndentedText(
                    "     \u2022     " + category.name,
                    0,
                    50
                )
            // Left and bottom padding come from dimension resources, falling back to 10 and 8 px
            // while context is null.
            holder.nameTv.setPadding(
                context?.resources?.getDimension(R.dimen.lr_privacy_manager_small_padding_disclosures)
                    ?.toInt() ?: 10,
                0,
                0,
                context?.resources?.getDimension(R.dimen.lr_privacy_manager_small_padding)
                    ?.toInt() ?: 8
            )
            // Rows are recycled, so a bullet row must hide the switch and the label and drop
            // listeners that an earlier non-bullet binding may have set; otherwise taps on it
            // would still reach the SwitchListener.
            holder.switchView.visibility = View.GONE
            holder.switchTv.visibility = View.GONE
            holder.parentLayout.setOnClickListener(null)
            holder.parentLayout.isClickable = false
            holder.switchView.setOnClickListener(null)
            holder.nameTv.setColor(accentColor)
            holder.nameTv.setSideDrawables(category.iconResource, 0)
        } else {
            holder.switchTv.visibility = View.VISIBLE
            holder.nameTv.text = if (shouldShowAsterisk(category)) {
                // Formats the name into the asterisk string resource; while context is null the
                // text becomes null and the row shows no name.
                context?.getString(R.string.asterisk, category.name)
            } else {
                category.name
            }

            if (showSwitches) {
                if (category.showSwitch) {
                    holder.switchView.visibility = View.VISIBLE
                    holder.switchTv.text = ""
                    // The adapter never writes a tapped state back into the category, so a flipped
                    // switch returns to isTurned the next time this row is bound from the list.
                    holder.switchView.isChecked = category.isTurned
                    // Consume drag gestures so the switch only reacts to taps.
                    holder.switchView.setOnTouchListener { _, event ->
                        event?.actionMasked == MotionEvent.ACTION_MOVE
                    }
                    context?.apply {
                        holder.switchView.applyAttributes(this.isDarkTheme(), this)
                    }
                } else {
                    holder.switchView.visibility = View.GONE
                    holder.switchTv.text = ""
                    // A switchless row in switch mode shows the always-on text only when it is
                    // locked; otherwise its label stays empty.
                    if(category.isLocked) {
                        holder.switchTv.text = ConsentManager.langLocalization?.alwaysOn
                    }
                }

            } else {
                // In label mode, types 99 and 97 show no status text. For other types, locked
                // comes first; then a switchable row shows on or off from isTurned, and a row with
                // neither flag also reads always on. For example, unlocked, switchable and
                // isTurned false gives off.
                if (category.type == 99 || category.type == 97) {
                    holder.switchTv.text = ""
                } else {
                    holder.switchTv.text =
                        if (category.isLocked) {
                            ConsentManager.langLocalization?.alwaysOn
                        } else if (category.showSwitch) {
                            if (category.isTurned) {
                                ConsentManager.langLocalization?.on
                            } else {
                                ConsentManager.langLocalization?.off
                            }
                        } else {
                            ConsentManager.langLocalization?.alwaysOn
                        }
                }

                holder.switchView.visibility = View.GONE
            }
            holder.nameTv.setColor(accentColor)
            holder.nameTv.setSideDrawables(category.iconResource, 0)

            // getCompoundDrawables returns four slots (left, top, right, bottom), so index 0 is
            // the icon set just above, and a null slot is skipped. Color.parseColor throws on a
            // non-blank string it cannot parse, so paragraphFontColor must hold a valid color.
            if (holder.nameTv.compoundDrawables.isNotEmpty()) {
                holder.nameTv.compoundDrawables[0]?.let { icon ->
                    val color = ConsentManager.uiConfig?.paragraphFontColor
                    if (!color.isNullOrBlank()) {
                        val drawable = DrawableCompat.wrap(icon)
                        DrawableCompat.setTint(
                            drawable,
                            Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor)
                        )
                    }
                }
            }

            // The position is captured at bind time, which stays correct because setCategories
            // rebinds every row.
            holder.parentLayout.setOnClickListener {
                listener?.onItemNameClicked(
                    position,
                    category.type,
                    category.id
                )
            }

            holder.switchView.setOnClickListener {
                listener?.onSwitchItemClicked(
                    position,
                    category.type,
                    category.id
                )
            }
            holder.nameTv.setFontFamily(boldFontName)
            holder.switchTv.setFontFamily(regularFontName)
            holder.switchTv.setColor(
                ConsentManager.uiConfig?.paragraphFontColor
            )

            // View.foreground on a plain layout exists only from API 23, hence the version check;
            // the theme's selectableItemBackground supplies the press feedback, which is then
            // recolored with the accent color.
            if (showSwitches && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                val outValue = TypedValue()
                context?.theme?.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
                )
                holder.parentLayout.foreground =
                    ContextCompat.getDrawable(context!!, outValue.resourceId)
                holder.parentLayout.applyRippleColor(accentColor)
            }

            // Only switch mode asks for the right-arrow drawable on the label's end side; label
            // mode passes 0 instead.
            holder.switchTv.setSideDrawables(
                0,
                if (showSwitches) R.drawable.lr_privacy_manager_ic_arrow_right else 0
            )
            if (holder.switchTv.compoundDrawables.isNotEmpty()) {
                // Slot 2 is the right-side drawable, the arrow set above, which gets the same
                // paragraph tint as the icon.
                holder.switchTv.compoundDrawables[2]?.let { it ->
                    val color = ConsentManager.uiConfig?.paragraphFontColor
                    if (!color.isNullOrBlank()) {
                        val drawable = DrawableCompat.wrap(it)
                        DrawableCompat.setTint(
                            drawable,
                            Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor)
                        )
                    }
                }
            }
            // The switch's spoken description depends on type: 98 uses the legitimate-interest
            // text, 96, 97, 99, 100 and 101 use the consent text, and every other type gets an
            // empty string, as does a missing localization.
            holder.switchView.contentDescription = when (category.type) {
                98 -> {
                    ConsentManager.langLocalization?.accessibilityBooleanLI ?: ""
                }

                96,
                97,
                99,
                100,
                101 -> {
                    ConsentManager.langLocalization?.accessibilityBooleanConsent
                        ?: ""
                }

                else -> {
                    ""
                }
            }
        }
    }
}
