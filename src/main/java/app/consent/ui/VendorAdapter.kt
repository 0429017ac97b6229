/*
 * Shows a list of VendorAdapterItem rows. Each item's type selects the view type,
 * onCreateViewHolder maps that type to one of four holders, and onBindViewHolder dispatches by
 * holder class to the matching bind function. That function receives the listeners, the regular
 * font family and, for the footer, the UI config.
 */
package app.consent.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import consent.ui.binding.IabLayoutBinding
import consent.ui.binding.OurPartnersBinding
import consent.ui.binding.PublisherItemBinding
import consent.ui.binding.SwitchGroupVendorsBinding
import privacy.ui.ConsentHolder
import privacy.ui.GroupNameHolder
import privacy.ui.GroupViewHolder
import privacy.ui.PublisherListener
import privacy.ui.PurposeExplanationHolder
import privacy.ui.VendorClickListener
import privacy.ui.bindExplanation
import privacy.ui.bindGroupName
import privacy.ui.bindPublisher
import privacy.ui.bindVendor

/**
 * The vendors tab list. Item types: 1 header (the tab description), 2 publisher row, 3 vendor row,
 * 4 footer (the IAB explanation the asterisks refer to).
 */
class VendorAdapter(
    private val context: Context,
    private var vendorsList: MutableList<VendorAdapterItem>,
    private val publisherListener: PublisherListener,
    private val vendorClickListener: VendorClickListener,
    private val regularFontFamily: String,
    private val uiConfig: UiConfig,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This only swaps the list reference; the caller must notify the adapter afterwards, or
     * RecyclerView keeps its old item count.
     */
    fun setItems(list: MutableList<VendorAdapterItem>) {
        vendorsList = list
    }

    override fun getItemCount(): Int = vendorsList.size

    /**
     * An item with a null type is shown as a header.
     */
    override fun getItemViewType(position: Int): Int = vendorsList[position].type ?: 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter's own context inflates the rows, so their theme comes from it rather than
        // from the parent.
        val inflater = LayoutInflater.from(context)
        // Any type other than 2, 3 or 4, including 1 or an unknown value, gets the header holder.
        return when (viewType) {
            2 -> ConsentHolder(PublisherItemBinding.inflate(inflater, parent, false))
            3 -> GroupViewHolder(SwitchGroupVendorsBinding.inflate(inflater, parent, false))
            4 -> PurposeExplanationHolder(IabLayoutBinding.inflate(inflater, parent, false))
            else -> GroupNameHolder(OurPartnersBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = vendorsList[position]
        // The footer bind ignores the item and always passes false; the other three use the item
        // and, for rows, its position.
        when (holder) {
            is ConsentHolder -> bindPublisher(holder, publisherListener, item, context, position, regularFontFamily)
            is GroupViewHolder -> bindVendor(holder, vendorClickListener, item, position, context, regularFontFamily)
            is PurposeExplanationHolder -> bindExplanation(holder, context, regularFontFamily, uiConfig, false)
            is GroupNameHolder -> bindGroupName(holder, item, regularFontFamily)
        }
    }
}
