/*
 * Drives a multi-section list for one purpose screen: a title, a purpose row with consent and
 * legitimate-interest switches, expand/collapse rows, group rows and an explanation row. Each
 * VendorAdapterItem's type picks both the holder class in onCreateViewHolder and the matching bind
 * helper in onBindViewHolder, so the two when blocks must agree or the casts fail. The item list
 * can be replaced with setItems or edited in place with updateItems, and both redraw everything.
 * Switch states are kept in fields and reach the screen only when the purpose row is next bound.
 */
package app.consent.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import consent.ui.binding.IabLayoutBinding
import consent.ui.binding.OurPartnersBinding
import consent.ui.binding.PurposeSwitchLayoutBinding
import consent.ui.binding.ShowHideListLayoutBinding
import consent.ui.binding.TitleLayoutBinding
import consent.ui.binding.VendorViewLayoutBinding
import privacy.ui.GroupHolder
import privacy.ui.GroupListener
import privacy.ui.GroupNameHolder
import privacy.ui.GroupToggleHolder
import privacy.ui.ExpandableViewHolder
import privacy.ui.PurposeExplanationHolder
import privacy.ui.PurposeListener
import privacy.ui.PurposeViewHolder
import privacy.ui.TitleHolder
import privacy.ui.bindExpandable
import privacy.ui.bindExplanation
import privacy.ui.bindGroup
import privacy.ui.bindGroupName
import privacy.ui.bindGroupToggle
import privacy.ui.bindPurpose
import privacy.ui.bindTitle

class VendorListAdapter(
    private val headerType: Int,
    private val switchType: Int,
    private val titleText: String?,
    private val purposeName: String?,
    private val descriptionText: String?,
    private val legalDescriptionText: String?,
    private val context: Context,
    private val legitimateInterestLang: LangLocalization?,
    private val uiConfig: UiConfig?,
    private var items: MutableList<VendorAdapterItem>,
    private val switchListeners: PurposeListener,
    private val showHideListener: GroupListener,
    private val regularFontName: String?,
    private val boldFontName: String?,
    private val consentVisibility: Boolean,
    private val legIntVisibility: Boolean,
    private var isConsentState: Boolean,
    private var isLegIntState: Boolean,
    private var isConsentAlwaysOn: Boolean,
    private var isLegIntAlwaysOn: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list object rather than copying it, so later updateItems calls change
     * that same list for anyone else holding it.
     */
    fun setItems(item: MutableList<VendorAdapterItem>) {
        items = item
        notifyDataSetChanged()
    }

    /**
     * Inserts the given items at index, or removes them; the index is clamped only at the top, so
     * on a five-item list index 9 inserts at 5, while a negative index is passed through
     * unchanged.
     */
    fun updateItems(list: List<VendorAdapterItem>, isInsert: Boolean, index: Int) {
        if (isInsert) {
            // Positions past the end append after the last item.
            this.items.addAll(
                if (index > this.items.size) this.items.size else index,
                list
            )
        } else {
            // removeAll compares by equals, so every duplicate of a listed item is removed too.
            this.items.removeAll(list)
        }

        notifyDataSetChanged()
    }

    /**
     * Only stores the state; nothing is redrawn until the caller notifies the adapter and the
     * purpose row is bound again. setSecondSwitchState works the same way.
     */
    fun setFirstSwitchState(isConsentState: Boolean) {
        this.isConsentState = isConsentState
    }

    fun setSecondSwitchState(isLegIntState: Boolean) {
        this.isLegIntState = isLegIntState
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null type maps to 0, which has no create branch of its own, so such items get the
        // fallback expandable holder.
        return items[position].type ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The title text falls back to the legitimate-interest note prefixed by the
            // html_break_point string, and to an empty string when both are missing.
            1 -> {
                bindTitle(
                    titleText,
                    items[position].name
                        ?: legitimateInterestLang?.legitimateInterestNote?.let { "${context.getString(R.string.html_break_point)}$it" }
                            ?: "",
                    holder as TitleHolder,
                    regularFontName,
                    uiConfig
                )
            }

            // The purpose row gets all four stored switch flags, so it reflects the latest
            // setFirstSwitchState and setSecondSwitchState values at bind time.
            2 -> {
                bindPurpose(
                    switchType,
                    purposeName,
                    descriptionText,
                    legalDescriptionText,
                    holder as PurposeViewHolder,
                    context,
                    regularFontName,
                    boldFontName,
                    switchListeners,
                    legitimateInterestLang,
                    uiConfig,
                    consentVisibility,
                    legIntVisibility,
                    isConsentState,
                    isLegIntState,
                    isConsentAlwaysOn,
                    isLegIntAlwaysOn
                )
            }

            3 -> {
                // A missing item name or content description is passed as an empty string.
                bindExpandable(
                    holder as ExpandableViewHolder,
                    boldFontName,
                    showHideListener,
                    uiConfig,
                    items[position].name
                        ?: "",
                    position,
                    items[position].contentDescription
                        ?: ""
                )
            }

            4 -> {
                // Group toggle rows and group rows share one layout but use different holders and
                // binders; a missing isTurned counts as off.
                bindGroupToggle(
                    holder as GroupToggleHolder,
                    items[position],
                    position,
                    regularFontName,
                    items[position].isTurned
                        ?: false
                )
            }

            // Types 5 and 8 are inflated from the same layout and bound the same way.
            5, 8 -> {
                bindGroupName(
                    holder as GroupNameHolder,
                    items[position],
                    regularFontName
                )
            }

            6 -> {
                bindGroup(
                    holder as GroupHolder,
                    items[position],
                    position,
                    regularFontName,
                    items[position].isTurned
                        ?: false,
                    switchType
                )
            }

            7 -> {
                bindExplanation(
                    holder as PurposeExplanationHolder,
                    context,
                    regularFontName,
                    uiConfig,
                    false
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflates with the adapter's context rather than parent.context, so row views take that
        // context's theme.
        val layoutInflater = LayoutInflater.from(context)

        // Each type here must produce the holder class that onBindViewHolder casts to for the same
        // type; 4 and 6 share the vendor layout, and 5 and 8 share the partners layout.
        return when (viewType) {
            1 -> TitleHolder(TitleLayoutBinding.inflate(layoutInflater, parent, false))
            2 ->
                PurposeViewHolder(
                    PurposeSwitchLayoutBinding.inflate(layoutInflater, parent, false)
                )

            3 -> ExpandableViewHolder(
                ShowHideListLayoutBinding.inflate(layoutInflater, parent, false)
            )

            4 ->
                GroupToggleHolder(VendorViewLayoutBinding.inflate(layoutInflater, parent, false))

            5 -> GroupNameHolder(OurPartnersBinding.inflate(layoutInflater, parent, false))
            6 -> GroupHolder(
                VendorViewLayoutBinding.inflate(layoutInflater, parent, false)
            )

            7 -> {
                PurposeExplanationHolder(
                    IabLayoutBinding.inflate(layoutInflater, parent, false)
                )
            }

            8 -> GroupNameHolder(OurPartnersBinding.inflate(layoutInflater, parent, false))

            else -> ExpandableViewHolder(
                ShowHideListLayoutBinding.inflate(layoutInflater, parent, false)
            )
        }
    }
}
