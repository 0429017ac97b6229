/*
 * Shows a consent screen whose RecyclerView lists a header, the publisher entry, each named vendor
 * and a footer, and writes switch changes back into ConsentManager's shared allow sets. On every
 * resume, applyVariables runs before setAdapterData so that the adapter exists when it is attached
 * and filled. Switch callbacks flip the row state in vendorsList, then add or remove the id in
 * vendorsAllowed and, when a vendor is accepted, also add its known purposes and special features.
 * Taps on a name or on the publisher open the details screen with an id and a position.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.consent.ui.VendorAdapter
import consent.ui.binding.VendorsListBinding
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import app.log.VendorNameOrder
import app.consent.ConsentManager
import privacy.ui.PublisherListener
import privacy.ui.VendorClickListener

// Item types: 1 = header, 2 = publisher, 3 = vendor, 4 = footer; the publisher entry uses id -5.
class VendorsListScreen : Fragment(), PublisherListener, VendorClickListener {

    private var _binding: VendorsListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * The same list object is handed to the adapter, so positions passed back in callbacks index
     * straight into this list.
     */
    private val vendorsList = mutableListOf<VendorAdapterItem>()
    private var vendorsAdapter: VendorAdapter? = null

    override fun onResume() {
        super.onResume()
        // The order matters: setAdapterData attaches whatever vendorsAdapter holds, so the adapter
        // must be created first.
        applyVariables()
        setAdapterData()
    }

    private fun applyVariables() {
        // If the context or uiConfig is null, no new adapter is built, and the list is filled into
        // whichever adapter vendorsAdapter already holds, or into none.
        context?.let { ctx ->
            ConsentManager.uiConfig?.let {
                val background = it.backgroundColor
                // A null or blank colour keeps the layout's own background; a non-blank value that
                // Color.parseColor cannot read throws IllegalArgumentException.
                if (!background.isNullOrBlank())
                    binding.container.setBackgroundColor(Color.parseColor(background))
                // A fresh adapter is built on each resume, so the row states always come from
                // ConsentManager, not from an earlier adapter.
                vendorsAdapter = VendorAdapter(
                    context = ctx,
                    vendorsList = vendorsList,
                    publisherListener = this,
                    vendorClickListener = this,
                    regularFontFamily = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                    uiConfig = ConsentManager.uiConfig!!
                )
            }
        }
    }

    private fun setAdapterData() {
        binding.recyclerView.setItemViewCacheSize(20)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = vendorsAdapter

        // Clearing first keeps repeated resumes from stacking duplicate rows.
        vendorsList.clear()

        // The final order comes from VendorNameOrder at the forEach below; because sortedWith is
        // stable, vendors that it ranks equal keep this name order.
        val vendors = ConsentManager.vendorList?.vendorsList?.sortedBy { it.name }

        vendorsList.add(
            VendorAdapterItem(
                id = 9999,
                name = ConsentManager.langLocalization?.vendorsTabDescription,
                isTurned = false,
                type = 1,
                isCustom = false,
                hasPurposes = false
            )
        )

        // The publisher row always sits at index 1, which onPublisherSwitchClick relies on. When
        // there is no publisher configuration, isCustom falls back to true.
        vendorsList.add(
            VendorAdapterItem(
                id = -5,
                name = "",
                isTurned = ConsentManager.publisherTransparencyAllowed,
                type = 2,
                isCustom = ConsentManager.publisherConfiguration?.enabled ?: true,
                hasPurposes = ConsentManager.hasPublisherPurposes(),
                isLocked = ConsentManager.areAllPurposesLocked()
            )
        )

        // Vendors with a null name get no row. A null vendor list leaves only the header,
        // publisher and footer rows.
        vendors?.sortedWith(VendorNameOrder)?.forEach { vendor ->
            vendor.name?.let { name ->
                vendorsList.add(
                    VendorAdapterItem(
                        id = vendor.id,
                        name = name,
                        isTurned = ConsentManager.vendorsAllowed.contains(vendor.id),
                        type = 3,
                        isCustom = vendor.isCustom,
                        hasPurposes = ConsentManager.hasPurposes(vendor),
                        isLocked = ConsentManager.isVendorLockedToPurposes(vendor.id)
                    )
                )
            }
        }

        vendorsList.add(
            VendorAdapterItem(
                id = 9999,
                name = "",
                isTurned = false,
                type = 4,
                isCustom = false,
                hasPurposes = false
            )
        )

        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyDataSetChanged()
    }

    /**
     * Only redraws every row; no label text is set here.
     */
    private fun setLabelText() {
        vendorsAdapter?.notifyDataSetChanged()
    }

    /**
     * Grants nothing when isSwitched is false, and never removes anything. Only ids found in
     * purposesList are added; for example, publisher purposes [1, 3, 12] against a list holding 1
     * and 3 add 1 and 3.
     */
    private fun updatePurposesOnVendorAccepted(vendorId: Int, isSwitched: Boolean) {
        if (isSwitched) {
            if (vendorId == -5) {
                ConsentManager.publisherConfiguration?.purposes?.forEach {
                    val purpose =
                        ConsentManager.vendorList?.purposesList?.firstOrNull { p -> p.id == it }
                    if (purpose != null) {
                        ConsentManager.purposesAllowed.add(purpose.id)
                    }
                }
            } else {
                val vendor = ConsentManager.vendorList?.vendorsList?.firstOrNull {p -> p.id == vendorId }
                if (vendor != null) {
                    vendor.purposes?.forEach {
                        val purpose = ConsentManager.vendorList?.purposesList?.firstOrNull { p -> p.id == it }
                        if (purpose != null) {
                            ConsentManager.purposesAllowed.add(purpose.id)
                        }
                    }

                    // Special features are added the same way, but only ids present in
                    // specialFeaturesList count.
                    vendor.specialFeatures?.forEach { feature ->
                        val specialFeature = ConsentManager.vendorList?.specialFeaturesList?.firstOrNull { p -> p.id == feature }
                        if (specialFeature != null) {
                            ConsentManager.specialFeaturesAllowed.add(specialFeature.id)
                        }
                    }
                }
            }
        }
    }

    override fun onSwitchClicked(position: Int) {
        // Throws if the position is outside vendorsList.
        val item = vendorsList[position]

        // A row whose isTurned is null ignores the tap.
        item.isTurned?.let { isTurned ->
            item.isTurned = !isTurned
            vendorsAdapter?.notifyItemChanged(position)

            // Header and footer rows flip only locally. Here the publisher (type 2) is handled
            // like a vendor: -5 goes into vendorsAllowed, and publisherTransparencyAllowed is left
            // unchanged.
            if (item.type == 2 || item.type == 3) {
                if (item.isTurned == true) {
                    // Purposes are granted only when the id is newly added; a null id is stored as
                    // 9999.
                    if (!ConsentManager.vendorsAllowed.contains(item.id)) {
                        ConsentManager.vendorsAllowed.add(item.id ?: 9999)
                        updatePurposesOnVendorAccepted(item.id ?: 9999, item.isTurned == true)
                    }
                } else {
                    if (ConsentManager.vendorsAllowed.contains(item.id)) {
                        ConsentManager.vendorsAllowed.remove(item.id)
                    }
                }
            }

            setLabelText()
        }
    }

    /**
     * Sets isTurned on every row, header and footer included, before touching any consent sets.
     */
    override fun onConsentClick(isTurned: Boolean) {
        vendorsList.forEach {
            it.isTurned = isTurned
            if (it.type == 2 || it.type == 3) {
                // The publisher is only treated specially when its configuration is enabled;
                // otherwise -5 is added to or removed from vendorsAllowed like any vendor id.
                val isPublisher = it.id == -5 && ConsentManager.publisherConfiguration?.enabled == true
                var allowed = false
                if (isPublisher) {
                    ConsentManager.publisherTransparencyAllowed = it.isTurned ?: false
                    // Turning the publisher on always grants its configured purposes, even if
                    // transparency was already allowed.
                    if (isTurned) allowed = true
                } else {
                    if (!isTurned) {
                        if (ConsentManager.vendorsAllowed.contains(it.id))
                            ConsentManager.vendorsAllowed.remove(it.id)
                    } else {
                        if (!ConsentManager.vendorsAllowed.contains(it.id)) {
                            ConsentManager.vendorsAllowed.add(it.id ?: 9999)
                            // Purposes follow only for ids newly added, so a repeated accept-all
                            // grants nothing more for vendors already allowed.
                            allowed = true
                        }
                    }
                }

                if (allowed) {
                    updatePurposesOnVendorAccepted(it.id ?: 9999, isTurned)
                }
            }
        }

        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = VendorsListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onItemNameClicked(vendorId: Int, position: Int) {
        // Resolves the controller from the activity's host fragment, so this requires an attached
        // activity.
        val navController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        val bundle = bundleOf("vendorId" to vendorId, "position" to position)
        navController.navigate(R.id.action_to_vendorsDetailsScreen, bundle)
    }

    override fun onPublisherClick(position: Int) {
        val navController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        // The fixed id -5 matches the publisher row built in setAdapterData.
        val bundle = bundleOf(
            "vendorId" to -5,
            "position" to position
        )
        navController.navigate(R.id.action_to_vendorsDetailsScreen, bundle)
    }

    override fun onPublisherSwitchClick() {
        // Assumes index 1 is the publisher row; the !! throws if its isTurned is null. Only
        // publisherTransparencyAllowed changes here: neither vendorsAllowed nor purposes are
        // touched.
        vendorsList[1].isTurned = !vendorsList[1].isTurned!!

        ConsentManager.publisherTransparencyAllowed = vendorsList[1].isTurned ?: false
        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyItemChanged(1)
    }
}
