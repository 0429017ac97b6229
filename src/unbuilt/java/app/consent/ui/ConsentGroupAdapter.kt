/*
 * Shows a list of Category groups as an expandable RecyclerView. Each group row shows the category
 * name, an icon and an up/down arrow. Each child row shows one Description: optional audit ID
 * controls, a tip, HTML description text and a nested list of notices or stack details. Colors and
 * fonts come from the constructor or from ConsentManager's shared uiConfig, langLocalization and
 * configuration, read again on every bind. Clicks in a nested notice list pass up through
 * ChildViewHolder to the ItemClickListener given to the constructor.
 */
package app.consent.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consent.AuditIdProvider
import app.consent.ConsentManager
import app.consent.dialog.ConfirmDialog
import app.expandable.viewholder.ExpandableChildViewHolder
import app.expandable.viewholder.ExpandableGroupViewHolder
import app.log.HtmlTextFormatter
import app.util.isDarkThemeEnabled
import app.util.setActionText
import app.util.setArrowDrawable
import app.util.setFont
import app.util.setLinkColorHex
import app.util.setStartEndDrawables
import app.util.setTextColorHex
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.expandable.ExpandableGroup
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description

/**
 * Title and text colors are hex strings or null; the two typeface names are passed to setFont for
 * bold and regular text.
 */
class ConsentGroupAdapter(
        val context: Context,
        expandableList: List<Category>,
        private val titleColor: String?,
        private val textColor: String?,
        private val itemClickListener: ItemClickListener,
        private val regularTypeFace: String,
        private val boldTypeFace: String
) : ExpandableGroupAdapter<ConsentGroupAdapter.GroupViewHolder, ConsentGroupAdapter.ChildViewHolder>(expandableList) {
    /**
     * Both fields are replaced on each child bind that has a nested list, so they hold only the
     * adapter of the child bound last.
     */
    var childAdapter: ChildCategoryAdapter? = null
    var stackAdapter: StackDetailsAdapter? = null

    /**
     * Receives the group, child and item indices that a nested notice list reports when one of its
     * items is clicked.
     */
    interface ItemClickListener {
        fun onItemClicked(groupPos: Int, childPos: Int, itemPos: Int)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder {
        return GroupViewHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.lr_privacy_manager_item_group_parent, parent, false))
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder {
        return ChildViewHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.lr_privacy_manager_item_group_child, parent, false))
    }

    /**
     * The group must be a Category and the child item a Description, or the casts throw
     * ClassCastException; a null tip becomes an empty string, which hides the tip row.
     */
    override fun onBindChildViewHolder(holder: ChildViewHolder?, groupIndex: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val category = (group as Category)
        val description = category.items[childIndex] as Description
        holder?.bindDescription(description.text, category.noticeList, category.stackDetailsList, category.isAudit, description.tip ?: "")
    }

    override fun onBindGroupViewHolder(holder: GroupViewHolder?, flatPos: Int, group: ExpandableGroup<*>?) {
        holder?.bindCategory(group as Category)
    }

    /**
     * Public entry point that delegates to the base class snapshot of each group's expanded flag.
     */
    fun saveExpandedStates() {
        saveExpandedState()
    }

    inner class GroupViewHolder(itemView: View) : ExpandableGroupViewHolder(itemView) {

        private val groupNameView = itemView.findViewById<TextView>(R.id.tvGroupName)

        /**
         * Swaps in the up arrow, tinted with the accent color, when the group opens;
         * onGroupCollapsed below restores the down arrow.
         */
        override fun onGroupExpanded() {
            super.onGroupExpanded()
            groupNameView.setArrowDrawable( ContextCompat.getDrawable(context, R.drawable.lr_privacy_manager_ic_arrow_up), ConsentManager.uiConfig?.accentFontColor)
        }

        override fun onGroupCollapsed() {
            super.onGroupCollapsed()
            groupNameView.setArrowDrawable(ContextCompat.getDrawable(context, R.drawable.lr_privacy_manager_ic_arrow_down), ConsentManager.uiConfig?.accentFontColor)
        }

        fun bindCategory(category: Category) {
            groupNameView.setTextColorHex(titleColor)
            groupNameView.setFont(boldTypeFace)
            groupNameView.text = category.name
            // Screen readers get the stack or the topic label depending on the category type, or
            // an empty string when no localization is loaded.
            groupNameView.contentDescription = if (category.isStack) ConsentManager.langLocalization?.accessibilityStackInfo ?: "" else ConsentManager.langLocalization?.accessibilityTopic ?: ""

            // Stack categories get no start icon (resource 0); other categories show their own
            // icon, and every row starts with the down arrow.
            groupNameView.setStartEndDrawables(
                    if (category.isStack) 0 else category.iconResource,
                    R.drawable.lr_privacy_manager_ic_arrow_down
            )

            // compoundDrawables is ordered left, top, right, bottom, so index 0 is the category
            // icon and index 2 is the arrow.
            if (groupNameView.compoundDrawables.isNotEmpty()) {
                val leftDrawable = groupNameView.compoundDrawables[0]
                val rightDrawable = groupNameView.compoundDrawables[2]
                leftDrawable?.let {
                    // A drawable is tinted only when its color string is not blank;
                    // Color.parseColor throws on a string it cannot parse.
                    if (ConsentManager.uiConfig?.paragraphFontColor != null && !ConsentManager.uiConfig?.paragraphFontColor.isNullOrBlank()) {
                        val wrappedDrawable = DrawableCompat.wrap(leftDrawable)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentManager.uiConfig?.paragraphFontColor))
                    }
                }
                rightDrawable?.let {
                    if (ConsentManager.uiConfig?.accentFontColor != null && !ConsentManager.uiConfig?.accentFontColor.isNullOrBlank()) {
                        val wrappedDrawable = DrawableCompat.wrap(rightDrawable)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentManager.uiConfig?.accentFontColor))
                    }
                }
            }
        }
    }

    inner class ChildViewHolder(itemView: View) : ExpandableChildViewHolder(itemView), ChildCategoryAdapter.ChildAdapterListener {
        private val descriptionView = itemView.findViewById<TextView>(R.id.pmGroupDescTv)
        private val stackRecycler = itemView.findViewById<RecyclerView>(R.id.pmGroupRv)
        private val auditLayout = itemView.findViewById<ConstraintLayout>(R.id.pmGroupAuditLayout)
        private val auditTitleView = itemView.findViewById<TextView>(R.id.pmAuditTitleTv)
        private val resetView = itemView.findViewById<TextView>(R.id.pmAuditResetTv)
        private val copyView = itemView.findViewById<TextView>(R.id.pmAuditCopyTv)
        private val auditCodeView = itemView.findViewById<TextView>(R.id.pmAuditCodeTv)
        private val tipView = itemView.findViewById<TextView>(R.id.pmTipTv)

        /**
         * Every view is set on every bind, in both branches, because holders are recycled and
         * would otherwise keep state from an earlier category.
         */
        fun bindDescription(description: String?, consentNoticeList: List<ConsentNotice>, stackDetailsList: List<Category>, audit: Boolean, tip: String) {

            if (audit) {
                auditTitleView.setFont(boldTypeFace)
                resetView.setFont(regularTypeFace)
                copyView.setFont(regularTypeFace)
                auditCodeView.setFont(regularTypeFace)
                auditCodeView.setTextColorHex(textColor)
                auditTitleView.setTextColorHex(textColor)
                copyView.setTextColorHex(ConsentManager.uiConfig?.accentFontColor)
                resetView.setTextColorHex(ConsentManager.uiConfig?.accentFontColor)
                // The audit ID is read again on each bind, so a reset made elsewhere shows the
                // next time the row is bound.
                auditCodeView.text = AuditIdProvider.getAuditId()

                ConsentManager.langLocalization?.let {
                    resetView.setActionText(it.resetMyAuditId)
                    copyView.setActionText(it.copyToClipboard)
                    auditTitleView.text = it.myAuditId
                }
                auditLayout.visibility = View.VISIBLE
                // Copies the text on screen, not a cached ID, so after a reset the new ID is the
                // one copied.
                copyView.setOnClickListener {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("text", auditCodeView.text)
                    clipboard?.setPrimaryClip(clip)
                    Toast.makeText(context, ConsentManager.langLocalization?.copyToClipboard, Toast.LENGTH_SHORT).show()
                }

                resetView.setOnClickListener {
                    // The code view is passed in so the dialog's confirm callback can show the new
                    // ID in place.
                    showResetDialog(auditCodeView)
                }
            } else {
                auditLayout.visibility = View.GONE
            }

            tipView.setFont(regularTypeFace)
            // A blank tip hides the row; otherwise the localized tip label is placed on its own
            // line above the tip text.
            if (!tip.isBlank()) {
                tipView.visibility = View.VISIBLE
                tipView.setTextColorHex(ConsentManager.uiConfig?.tabTitleFontColor)
                tipView.text = ("${ConsentManager.langLocalization?.tip}\n$tip")
            } else {
                tipView.visibility = View.GONE
            }

            descriptionView.setTextColorHex(textColor)
            // Links fall back to a fixed orange when no accent color is set.
            descriptionView.setLinkColorHex(ConsentManager.uiConfig?.accentFontColor ?: "#ff8b00")
            descriptionView.setFont(regularTypeFace)
            descriptionView.text = HtmlTextFormatter.format(description)
            // Without LinkMovementMethod, links in the formatted HTML would show but not respond
            // to taps.
            descriptionView.movementMethod = LinkMovementMethod.getInstance()

            // Notices take priority over stack details; when both lists are empty, the nested list
            // is hidden.
            if (consentNoticeList.isNotEmpty()) {
                stackRecycler.layoutManager = LinearLayoutManager(context)
                // A new adapter is made on each bind with this holder as its listener, so nested
                // clicks reach onItemClicked below.
                childAdapter = ChildCategoryAdapter(titleColor, this, boldTypeFace)
                stackRecycler.adapter = childAdapter
                stackRecycler.visibility = View.VISIBLE
                childAdapter?.setItems(consentNoticeList)
            } else if (stackDetailsList.isNotEmpty()) {
                // The stack list uses paragraphFontColor for both of its color arguments, and the
                // global custom font names, or empty strings when they are not set.
                stackAdapter =
                        StackDetailsAdapter(context, stackDetailsList, ConsentManager.uiConfig?.paragraphFontColor, ConsentManager.uiConfig?.paragraphFontColor, ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "", ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "")
                stackRecycler.layoutManager = LinearLayoutManager(context)
                stackRecycler.adapter = stackAdapter
                stackRecycler.visibility = View.VISIBLE
            } else
                stackRecycler.visibility = View.GONE
        }

        override fun onItemClicked(parentIndex: Int, childIndex: Int, itemIndex: Int) {
            itemClickListener.onItemClicked(parentIndex, childIndex, itemIndex)
        }
    }

    /**
     * Does nothing when no localization is loaded; otherwise it picks the accent and header colors
     * from the dark or normal mode config to match the system theme.
     */
    private fun showResetDialog(auditCodeView: TextView) {
        val isDarkMode = isDarkThemeEnabled(context.applicationContext)
        ConsentManager.langLocalization?.let { localization ->
            val dialog = ConfirmDialog(context, localization.resetAuditIdDialogTitle, localization.resetAuditIdDialogBody, localization.reset, localization.cancel, if (isDarkMode) ConsentManager.configuration?.uiConfig?.darkMode?.accentFontColor else ConsentManager.configuration?.uiConfig?.normalMode?.accentFontColor, if (isDarkMode) ConsentManager.configuration?.uiConfig?.darkMode?.headerColor else ConsentManager.configuration?.uiConfig?.normalMode?.headerColor, ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // The reset must come before the read so the view shows the newly issued ID.
                    AuditIdProvider.resetAuditId()
                    auditCodeView.text = AuditIdProvider.getAuditId()
                }
            })
            val window: Window? = dialog.window
            // The dialog window fills the screen and its content is centered.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setGravity(Gravity.CENTER)
            dialog.show()
        }
    }
}
