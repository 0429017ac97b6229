package consent.vendor

import app.log.VendorIdCodec
import consent.tcstring.BitReader

/**
 * Reads a vendor segment as TcStringBuilder writes it: 3-bit type, 16-bit max vendor id, the
 * encoding flag at bit 19 (set: ranges, clear: bit field), the payload from bit 20.
 */
class VendorSegmentImpl(private val bits: BitReader) : OutOfBandTcString {
    val segmentType: Int
        get() = bits.getInt(0, 3)

    override val vendorIds: Set<Int>
        get() = if (bits.getBoolean(19)) {
            VendorIdCodec.readVendorSet(20, bits)
        } else {
            (1..bits.getInt(3, 16)).filter { bits.getBoolean(19 + it) }.toSet()
        }

    override fun toByteArray(): ByteArray = bits.toByteArray()
}
