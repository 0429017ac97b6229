/*
 * Shows the details of one vendor, or of the publisher when the vendorId argument is -5, and lets
 * the user change its consent and legitimate-interest state in ConsentManager. onViewCreated picks
 * the publisher or vendor data, binds the two switches through bindSwitch and fills sections 0 to
 * 2 through section, then loadDisclosures fills section 3. Section indexes are shared by titles(),
 * lists() and onShowHideList, so their order must stay the same in all three. Switch changes come
 * back through onConsentStateChanged and onLegIntStateChanged, and disclosures load in a coroutine
 * tied to the view's lifecycle.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consent.ConsentManager
import app.consent.LRPrivacyManagerHelper
import app.consent.ui.VendorListAdapter
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import consent.ui.binding.VendorsDetailsBinding
import kotlinx.coroutines.launch
import privacy.ui.GroupListener
import privacy.ui.PurposeExplanationHolder
import privacy.ui.PurposeListener
import privacy.ui.TitleHolder
import privacy.ui.bindExplanation
import privacy.ui.bindTitle
import util.applyAttributes
import util.isDarkTheme
import util.setBackgroundColor
import util.setColor
import util.setFontFamily

/**
 * A vendor's details (vendorId -5: the publisher), opened from the vendors tab: its consent and
 * legitimate-interest switches, the purposes it asks consent for, those it claims by legitimate
 * interest, its special purposes and features, and its device storage disclosures. The switches
 * change ConsentManager, which the consent screen saves.
 */
class VendorsDetailsScreen : Fragment(), PurposeListener, GroupListener {

    private var _binding: VendorsDetailsBinding? = null
    private val binding get() = _binding!!
    /**
     * Read from the arguments in onCreateView, before onViewCreated and the listeners use it.
     */
    private var vendorId = -5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = VendorsDetailsBinding.inflate(inflater, container, false)
        // With no arguments or no vendorId key the screen falls back to -5 and shows the
        // publisher.
        vendorId = arguments?.getInt("vendorId", -5) ?: -5
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ui = ConsentManager.uiConfig
        val localization = ConsentManager.langLocalization
        val font = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont
        val regular = font?.androidRegularFontName ?: ""
        val vendorList = ConsentManager.vendorList
        // Null when the id is not in the vendor list; then the name is null and every id list
        // becomes empty, so both switches and sections 0 to 2 are hidden.
        val vendor = vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        val publisher = ConsentManager.publisherConfiguration
        val isPublisher = vendorId == -5
        val language = ConsentManager.language

        binding.containerLayout.setBackgroundColor(ui?.backgroundColor)
        val name = if (isPublisher) publisher?.name else vendor?.name
        bindTitle(name, localization?.vendorsTabDescription, TitleHolder(binding.titleLayout), regular, ui)
        // Tapping the title goes back up the navigation stack, the same as onBackClick.
        binding.titleLayout.pmTitleTv.setOnClickListener { onBackClick() }
        bindExplanation(PurposeExplanationHolder(binding.iabLayout), requireContext(), regular, ui, false)
        binding.nameText.text = name
        binding.privacyPolicyLinkText.visibility = View.GONE
        binding.dividerView.setBackgroundColor(ui?.accentFontColor)

        // Null lists become empty, and an empty list hides the matching switch through the claimed
        // argument of bindSwitch.
        val purposeIds = (if (isPublisher) publisher?.purposes else vendor?.purposes).orEmpty()
        val legIntIds = (if (isPublisher) publisher?.legIntPurposes else vendor?.legIntPurposes).orEmpty()
        // The publisher's state is held in ConsentManager flags, while a vendor's is membership of
        // its id in ConsentManager's sets.
        val consentOn = if (isPublisher) ConsentManager.publisherTransparencyAllowed else ConsentManager.vendorsAllowed.contains(vendorId)
        val legIntOn = if (isPublisher) ConsentManager.vendorConsentAllowed else ConsentManager.vendorLegIntAllowed.contains(vendorId)
        val consentLocked = if (isPublisher) ConsentManager.areAllPurposesLocked() else ConsentManager.isVendorLockedToPurposes(vendorId)
        val legIntLocked = if (isPublisher) ConsentManager.areAllLegIntPurposesLocked() else ConsentManager.isVendorLegIntLocked(vendorId)
        // The switch lambdas forward to the listener methods, which pick the publisher flag or the
        // vendor set by vendorId.
        bindSwitch(binding.vendorConsentText, binding.vendorConsentSwitch, binding.purposeAlwaysOnText,
            localization?.consent, purposeIds.isNotEmpty(), consentOn, consentLocked) { onConsentStateChanged(it) }
        bindSwitch(binding.legitimateInterestText, binding.legitimateInterestSwitch, binding.legIntAlwaysOnText,
            localization?.legitimateInterest, legIntIds.isNotEmpty(), legIntOn, legIntLocked) { onLegIntStateChanged(it) }

        val purposes = vendorList?.purposesList.orEmpty()
        // Rows follow the vendor list's purpose order, not the order of ids; an id missing from
        // the vendor list gives no row, and each row is checked by membership in the given allowed
        // set.
        fun purposeRows(ids: List<Int>, allowed: Set<Int>) = purposes.filter { it.id in ids }.map {
            VendorAdapterItem(it.id, it.getTranslated(language).name, allowed.contains(it.id), 4, it.isCustom, true)
        }
        // Null names are dropped, so a special purpose or feature without a translated name adds
        // no row.
        fun nameRows(names: List<String?>) = names.filterNotNull().map { VendorAdapterItem(null, it, null, 5, true, false) }
        // The publisher's third section joins special purposes and features; a vendor's also adds
        // its special features, in that order.
        val others = if (isPublisher) {
            vendorList?.specialPurposesList.orEmpty().filter { it.id in publisher?.specialPurposes.orEmpty() }.map { it.getTranslated(language).name } +
                vendorList?.featuresList.orEmpty().filter { it.id in publisher?.features.orEmpty() }.map { it.getTranslated(language).name }
        } else {
            vendorList?.specialPurposesList.orEmpty().filter { it.id in vendor?.specialPurposes.orEmpty() }.map { it.getTranslated(language).name } +
                vendorList?.featuresList.orEmpty().filter { it.id in vendor?.features.orEmpty() }.map { it.getTranslated(language).name } +
                vendorList?.specialFeaturesList.orEmpty().filter { it.id in vendor?.specialFeatures.orEmpty() }.map { it.getTranslated(language).name }
        }
        // Indexes 0 to 2 here, and 3 in loadDisclosures, must match the positions in titles() and
        // lists().
        section(0, localization?.consent, binding.firstRecyclerView, purposeRows(purposeIds, ConsentManager.purposesAllowed))
        section(1, localization?.legitimateInterest, binding.secondRecyclerView, purposeRows(legIntIds, ConsentManager.purposesLegIntAllowed))
        section(2, getString(R.string.consentui_special_purposes_features), binding.thirdRecyclerView, nameRows(others))
        loadDisclosures(regular)
    }

    /** A consent or legitimate-interest switch: hidden when nothing is claimed, "always on" when locked. */
    private fun bindSwitch(label: android.widget.TextView, switch: SwitchCompat, alwaysOn: android.widget.TextView,
                           text: String?, claimed: Boolean, on: Boolean, locked: Boolean, changed: (Boolean) -> Unit) {
        label.text = text
        label.setColor(ConsentManager.uiConfig?.paragraphFontColor)
        label.visibility = if (claimed) View.VISIBLE else View.GONE
        switch.visibility = if (claimed && !locked) View.VISIBLE else View.GONE
        // The checked state is set before the listener is attached, so binding the initial value
        // does not call changed and does not write to ConsentManager.
        switch.isChecked = on
        switch.applyAttributes(requireContext().isDarkTheme(), requireContext())
        switch.setOnCheckedChangeListener { _, checked -> changed(checked) }
        alwaysOn.text = ConsentManager.langLocalization?.alwaysOn
        // Exactly one of switch and always-on text shows when something is claimed, and neither
        // when nothing is.
        alwaysOn.visibility = if (claimed && locked) View.VISIBLE else View.GONE
    }

    private fun adapter(items: List<VendorAdapterItem>): VendorListAdapter {
        val font = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont
        // The adapter gets a mutable copy of the rows, and this fragment serves as both its
        // purpose and group listener.
        return VendorListAdapter(0, 0, null, null, null, null, requireContext(), ConsentManager.langLocalization,
            ConsentManager.uiConfig, items.toMutableList(), this, this, font?.androidRegularFontName,
            font?.androidBoldFontName, false, false, false, false, false, false)
    }

    /**
     * The order of these four titles fixes the section indexes used by section and onShowHideList.
     */
    private fun titles() = listOf(binding.firstExpandableTitle, binding.secondExpandableTitle,
        binding.thirdExpandableTitle, binding.disclosureExpandableTitle)

    private fun lists() = listOf(binding.firstRecyclerView, binding.secondRecyclerView,
        binding.thirdRecyclerView, binding.disclosureRecyclerView)

    /** A titled list; its title shows and hides it. An empty section is left out. */
    private fun section(index: Int, title: String?, list: RecyclerView, items: List<VendorAdapterItem>) {
        // Throws for an index outside 0 to 3.
        val titleView = titles()[index]
        titleView.tvExpandTitle.text = title
        titleView.tvExpandTitle.setColor(ConsentManager.uiConfig?.tabTitleFontColor)
        titleView.tvExpandTitle.setFontFamily(ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName)
        titleView.root.setOnClickListener { onShowHideList(index) }
        // An empty section hides its title, and the list takes the same visibility, so a non-empty
        // section starts open.
        titleView.root.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        list.visibility = titleView.root.visibility
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter(items)
    }

    /** The vendor's device storage (cookies and the like), fetched from the URL the vendor list gives. */
    private fun loadDisclosures(regular: String) {
        binding.disclosureDescText.visibility = View.GONE
        binding.disclosureEmptyMessageText.visibility = View.GONE
        // The publisher has no disclosures to fetch: the progress bar is hidden and section 3 is
        // given no rows, which hides its title and list.
        if (vendorId == -5) {
            binding.progressBar.visibility = View.GONE
            section(3, null, binding.disclosureRecyclerView, emptyList())
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        // The coroutine is cancelled when the view is destroyed, and the view may also be gone by
        // the time the fetch returns.
        viewLifecycleOwner.lifecycleScope.launch {
            val disclosures = LRPrivacyManagerHelper.getDisclosures(vendorId).orEmpty()
            // Stops when the view was destroyed during the fetch, so no destroyed views are
            // touched.
            val b = _binding ?: return@launch
            b.progressBar.visibility = View.GONE
            // Each row joins the non-null identifier, type and domain with a middle dot; an
            // identifier "id" with type "cookie" and no domain gives "id · cookie".
            section(3, getString(R.string.consentui_disclosures), b.disclosureRecyclerView, disclosures.map {
                VendorAdapterItem(null, listOfNotNull(it.identifier, it.type, it.domain).joinToString(" · "), null, 5, true, false)
            })
            // Shown even after section hid it for an empty result, so the title stays visible
            // above the no-disclosures message.
            b.disclosureExpandableTitle.root.visibility = View.VISIBLE
            b.disclosureEmptyMessageText.setText(R.string.consentui_no_disclosures)
            b.disclosureEmptyMessageText.setColor(ConsentManager.uiConfig?.paragraphFontColor)
            b.disclosureEmptyMessageText.setFontFamily(regular)
            b.disclosureEmptyMessageText.visibility = if (disclosures.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onBackClick() {
        findNavController().navigateUp()
    }

    /**
     * The publisher's consent switch sets a single flag; a vendor's adds or removes its id in
     * vendorsAllowed.
     */
    override fun onConsentStateChanged(isChecked: Boolean) {
        if (vendorId == -5) {
            ConsentManager.publisherTransparencyAllowed = isChecked
        } else if (isChecked) {
            ConsentManager.vendorsAllowed.add(vendorId)
        } else {
            ConsentManager.vendorsAllowed.remove(vendorId)
        }
    }

    /**
     * Same split as onConsentStateChanged, with the publisher's flag or the vendor's id in
     * vendorLegIntAllowed.
     */
    override fun onLegIntStateChanged(isChecked: Boolean) {
        if (vendorId == -5) {
            ConsentManager.vendorConsentAllowed = isChecked
        } else if (isChecked) {
            ConsentManager.vendorLegIntAllowed.add(vendorId)
        } else {
            ConsentManager.vendorLegIntAllowed.remove(vendorId)
        }
    }

    /**
     * Flips between visible and gone; any state other than visible, such as invisible, turns into
     * visible.
     */
    override fun onShowHideList(position: Int) {
        lists()[position].let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    /**
     * Clearing the binding is what makes the disclosure coroutine stop when it resumes after the
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
