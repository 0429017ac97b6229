/*
 * Names each way a preference-link sync can fail, each with a readable message; the enum only
 * describes failures and holds no logic of its own.
 */
package com.selmemex.plsdkandroid.util

/** Why a preference-link sync failed. */
enum class PLError(val message: String) {
    TIMESTAMP_NOT_FOUND("No local timestamp to compare with the server's."),
    IDENTIFYING_FIELD_NOT_FOUND("Identifying field or value missing."),
    NO_DATA("The server sent no data."),
    UNKNOWN_SYNC_STATUS_ERROR("Unknown sync status."),
    BAD_REQUEST_ERROR("Bad request."),
    FORBIDDEN_ERROR("The API key is not authorised."),
    NOT_FOUND_ERROR("Not found."),
    NO_INTERNET_ERROR("No internet connection."),
    GENERAL_ERROR("The preference link failed."),
    UNKNOWN_ERROR("Unknown error."),
}
