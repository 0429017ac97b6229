/*
 * Serializable models of a vendor list in the TCF shape. The JSON sections decode into read-only
 * maps keyed by id strings, and parseVendorList copies each map's values into the matching mutable
 * list, which the SDK then works on. Purpose and SpecialFeature look up their text for a language
 * in languageMap and fall back to their own fields. Vendors and stacks refer to purposes and
 * features by integer id.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The global vendor list in the TCF shape: purposes, special purposes, features, special features,
 * stacks and vendors as maps keyed by id. parseVendorList turns the maps into the *List fields the
 * SDK works on; the lists are what the SDK stores (filtered and translated).
 */
@Serializable
class VendorList(
    val vendorListVersion: Int? = null,
    val tcfPolicyVersion: Int? = null,
    val purposes: Map<String, Purpose>? = null,
    val specialPurposes: Map<String, Purpose>? = null,
    val features: Map<String, Purpose>? = null,
    val specialFeatures: Map<String, SpecialFeature>? = null,
    val stacks: Map<String, Stack>? = null,
    val vendors: Map<String, Vendor>? = null,
    var vendorsList: List<Vendor>? = null,
    var purposesList: List<Purpose>? = null,
    var specialPurposesList: List<Purpose>? = null,
    var featuresList: List<Purpose>? = null,
    var specialFeaturesList: List<SpecialFeature>? = null,
    var stacksList: List<Stack>? = null,
) {
    /**
     * A list is replaced only when its map was decoded, so a missing section leaves the list as it
     * was, null or set. Calling again rebuilds each list from its map and drops any filtering done
     * on it since.
     */
    fun parseVendorList() {
        vendors?.let { vendorsList = it.values.toList() }
        purposes?.let { purposesList = it.values.toList() }
        specialPurposes?.let { specialPurposesList = it.values.toList() }
        features?.let { featuresList = it.values.toList() }
        specialFeatures?.let { specialFeaturesList = it.values.toList() }
        stacks?.let { stacksList = it.values.toList() }
    }
}

@Serializable
class Vendor(
    val id: Int,
    val name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    val flexiblePurposes: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val specialFeatures: List<Int>? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val isCustom: Boolean = false,
    val isFromATPList: Boolean = false,
)

@Serializable
data class Translation(val name: String?, val description: String?, val descriptionLegal: String?)

/** A purpose, special purpose or feature. */
@Serializable
class Purpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    val isCustom: Boolean = false,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /**
     * Looks up the exact language key. With no entry for it, or no map at all, a new Translation
     * is built from the item's own name and descriptions. For example, "de" on a purpose whose map
     * only holds "nl" gives its untranslated text.
     */
    fun getTranslated(language: String): Translation =
        languageMap?.get(language) ?: Translation(name, description, descriptionLegal)
}

@Serializable
class SpecialFeature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    fun getTranslated(language: String): Translation =
        languageMap?.get(language) ?: Translation(name, description, descriptionLegal)
}

@Serializable
class Stack(
    val id: Int,
    val purposes: List<Int>? = null,
    val specialFeatures: List<Int>? = null,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
)
