package com.selmemex.plsdkandroid.util

/** Outcome of a preference-link sync. */
enum class PLSynchronizationStatus { UPDATE_ON_SERVER, UPDATE_LOCALLY, NOTHING_CHANGED, FAILURE }
