/*
 * Shows one switch per purpose and per special feature, built from ConsentManager on every resume,
 * and writes each change straight into ConsentManager's allowed sets. onResume styles the views,
 * refills the purposes and features lists and attaches fresh adapters to them. Row taps, switch
 * taps and the give/revoke-all text all end in set, which updates the row and the matching allowed
 * set. The two lists and adapters are state that onResume and the click handlers share, so the
 * handlers act on whatever the last resume built.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.consent.ConsentManager
import app.consent.ui.SwitchCategoryAdapter
import com.jaldavia.app.R
import com.selmemex.mobilesdk.model.SwitchCategory
import consent.ui.binding.PurposesListBinding
import privacy.ui.PurposeExplanationHolder
import privacy.ui.TitleHolder
import privacy.ui.bindExplanation
import privacy.ui.bindTitle
import util.applyAccentColor
import util.setBackgroundColor
import util.setColor
import util.setFontFamily
import util.setTextContent

/**
 * The purposes tab: the purposes the vendors or the publisher claim (type 101) and the special
 * features (type 100), each with its switch, and a give/revoke-all text. The choices live in
 * ConsentManager until the consent screen saves them.
 */
class PurposesListScreen : Fragment(), SwitchCategoryAdapter.SwitchListener {

    /**
     * Holds the inflated views only from onCreateView until onDestroyView; binding throws if it is
     * read outside that window.
     */
    private var _binding: PurposesListBinding? = null
    private val binding get() = _binding!!

    /**
     * Adapter positions index into these lists, which is how onSwitchItemClicked finds the tapped
     * row; both are cleared and refilled on each resume.
     */
    private val purposes = mutableListOf<SwitchCategory>()
    private val features = mutableListOf<SwitchCategory>()
    /**
     * Replaced on every resume, so no row state carries over from an earlier resume in the
     * adapters themselves.
     */
    private var purposesAdapter: SwitchCategoryAdapter? = null
    private var featuresAdapter: SwitchCategoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PurposesListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** Rebuilt on every resume: the vendors tab and the details change the same state. */
    override fun onResume() {
        super.onResume()
        val ui = ConsentManager.uiConfig
        val font = ConsentManager.configuration?.uiConfig?.globalUiConfig?.androidCustomFont
        val regular = font?.androidRegularFontName ?: ""
        val bold = font?.androidBoldFontName ?: ""
        binding.containerLayout.setBackgroundColor(ui?.backgroundColor)
        bindTitle(getString(R.string.consentui_purposes_title), ConsentManager.langLocalization?.legitimateInterestNote,
            TitleHolder(binding.titleLayout), regular, ui)
        bindExplanation(PurposeExplanationHolder(binding.iabLayout), requireContext(), regular, ui, false)
        binding.firstLabel.setText(R.string.consentui_purposes_tab)
        binding.secondLabel.setText(R.string.consentui_special_features)
        listOf(binding.firstLabel, binding.secondLabel).forEach {
            it.setColor(ui?.tabTitleFontColor)
            it.setFontFamily(bold)
        }
        binding.consentAllText.applyAccentColor(ui?.accentFontColor)
        binding.consentAllText.setColor(ui?.accentFontColor)
        // Passes the opposite of allTurned: with three purposes on and one feature off, allTurned
        // is false and every switchable row is turned on; once all are on, the next tap turns them
        // all off.
        binding.consentAllText.setOnClickListener { setAll(!allTurned()) }

        val language = ConsentManager.language
        purposes.clear()
        // Only purposes that pass both ConsentManager checks get a row, in vendor list order; a
        // null vendor list leaves the tab empty.
        ConsentManager.vendorList?.purposesList
            ?.filter { ConsentManager.isPurposeDisplayable(it) && ConsentManager.isPurposeInPublisherOrVendors(it.id) }
            ?.forEach {
                // A locked purpose is passed with its lock flag negated and as-is, and rows whose
                // showSwitch is false are skipped by setAll and by taps, so a locked purpose
                // cannot be changed here.
                val locked = ConsentManager.isPurposeAllowed(it.id)
                purposes.add(SwitchCategory(it.id, it.getTranslated(language).name, 101, it.isCustom,
                    ConsentManager.purposesAllowed.contains(it.id), !locked, locked))
            }
        features.clear()
        // Special features take type 100, which set uses to choose specialFeaturesAllowed, and a
        // constant true where purposes pass their negated lock.
        ConsentManager.vendorList?.specialFeaturesList?.forEach {
            features.add(SwitchCategory(it.id, it.getTranslated(language).name, 100, false,
                ConsentManager.specialFeaturesAllowed.contains(it.id), true))
        }
        purposesAdapter = SwitchCategoryAdapter(this, ui?.paragraphFontColor, true, bold, regular)
        featuresAdapter = SwitchCategoryAdapter(this, ui?.paragraphFontColor, true, bold, regular)
        binding.firstRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.secondRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.firstRecyclerView.adapter = purposesAdapter
        binding.secondRecyclerView.adapter = featuresAdapter
        purposesAdapter?.setCategories(purposes)
        featuresAdapter?.setCategories(features)
        updateConsentAllText()
    }

    /**
     * Switchless rows count as on, so locked purposes never keep the text on give-all; with no
     * rows at all the result is true and the revoke text shows.
     */
    private fun allTurned() = (purposes + features).all { it.isTurned || !it.showSwitch }

    private fun updateConsentAllText() {
        val localization = ConsentManager.langLocalization
        binding.consentAllText.setTextContent(
            if (allTurned()) localization?.revokeConsentToAll else localization?.giveConsentToAll
        )
    }

    /**
     * Only rows with a switch are changed; whole-list refreshes follow because many rows may
     * change at once.
     */
    private fun setAll(turned: Boolean) {
        (purposes + features).filter { it.showSwitch }.forEach { set(it, turned) }
        purposesAdapter?.notifyDataSetChanged()
        featuresAdapter?.notifyDataSetChanged()
        updateConsentAllText()
    }

    private fun set(category: SwitchCategory, turned: Boolean) {
        category.isTurned = turned
        // Type 100 goes to the special features set and any other type to the purposes set, so the
        // type given to a SwitchCategory decides which state it edits.
        val allowed = if (category.type == 100) ConsentManager.specialFeaturesAllowed else ConsentManager.purposesAllowed
        if (turned) allowed.add(category.id) else allowed.remove(category.id)
    }

    override fun onSwitchItemClicked(position: Int, type: Int, id: Int) {
        val list = if (type == 100) features else purposes
        // A position outside the list or a row without a switch returns with nothing changed.
        val category = list.getOrNull(position)?.takeIf { it.showSwitch } ?: return
        set(category, !category.isTurned)
        (if (type == 100) featuresAdapter else purposesAdapter)?.notifyItemChanged(position)
        updateConsentAllText()
    }

    /** The row works as its switch: there is no purpose details screen. */
    override fun onItemNameClicked(position: Int, type: Int, id: Int) = onSwitchItemClicked(position, type, id)

    /**
     * Drops the views so the fragment holds none of them while its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
