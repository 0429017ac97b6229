package com.selmemex.mobilesdk.model

/** A row of the vendor lists; type picks the row kind (see the adapters). */
data class VendorAdapterItem(
    val id: Int?,
    val name: String?,
    var isTurned: Boolean?,
    val type: Int?,
    val isCustom: Boolean?,
    val hasPurposes: Boolean?,
    val isLocked: Boolean? = null,
    val claimsConsent: Boolean? = null,
    val contentDescription: String? = null,
)

/**
 * A row of the purposes tab. type: 96 stack, 97 special purpose, 98 legitimate-interest purpose,
 * 99 feature, 100 special feature, 101 purpose, 104 an item under a stack.
 */
data class SwitchCategory(
    val id: Int,
    val name: String?,
    val type: Int,
    val isCustom: Boolean = false,
    var isTurned: Boolean = false,
    val showSwitch: Boolean = false,
    val isLocked: Boolean = false,
    val iconResource: Int = 0,
)
