package consent.tcstring

/** TC string segment types; the ordinal is the 3-bit type written in each segment. */
enum class SegmentType { CORE, DISCLOSED_VENDORS, ALLOWED_VENDORS, PUBLISHER_TC }
