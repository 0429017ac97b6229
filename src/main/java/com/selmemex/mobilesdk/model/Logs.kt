package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/** Daily-active-user record (one a day per installation). */
@Serializable
data class DauLog(
    val auditId: String?,
    val appId: String?,
    val cmpId: Int?,
    val cmpVersion: Int,
    val configurationVersion: Int?,
    val vendorListVersion: Int?,
    val day: String,
)

/** Audit record of one consent change. */
@Serializable
data class AuditLog(
    val auditId: String?,
    val appId: String?,
    val tcString: String?,
    val eventOrigin: String,
    val timestamp: Long,
)

/** The logs host's answer to a record. */
@Serializable
data class LogResponse(val recordId: String? = null, val received: Int? = null)

/** A vendor's device storage disclosure. */
@Serializable
data class Disclosure(
    val identifier: String? = null,
    val type: String? = null,
    val domain: String? = null,
    val maxAgeSeconds: Long? = null,
    val purposes: List<Int>? = null,
)

@Serializable
data class DisclosureResponse(val disclosures: List<Disclosure>? = null)
