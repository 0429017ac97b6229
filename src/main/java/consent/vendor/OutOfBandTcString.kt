package consent.vendor

/** A disclosed-vendors or allowed-vendors segment. */
interface OutOfBandTcString {
    val vendorIds: Set<Int>?
    fun toByteArray(): ByteArray
}
