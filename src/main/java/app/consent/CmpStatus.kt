package app.consent

/** SDK and UI states; their names are what getSdkState and getUiState return. */
enum class CmpStatus { STUB, LOADING, LOADED, ERROR, VISIBLE, HIDDEN, DISABLED }

/** The TCF event statuses passed to ConsentListener.onEventStatusChanged. */
enum class EventStatus { TC_LOADED, CMP_UI_SHOWN, USER_ACTION_COMPLETE }
