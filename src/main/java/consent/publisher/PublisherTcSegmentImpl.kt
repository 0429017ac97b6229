package consent.publisher

import consent.tcstring.BitReader

/**
 * Reads the publisher segment as TcStringBuilder writes it: 3-bit type, 24 consent bits (3..26),
 * 24 legitimate-interest bits (27..50), a 6-bit custom count (51..56), then the custom bits.
 */
class PublisherTcSegmentImpl(private val bits: BitReader) : ConsentPurposeSection {
    private val customCount: Int
        get() = bits.getInt(51, 6)

    private fun read(start: Int, count: Int): Set<Int> =
        (1..count).filter { bits.getBoolean(start + it - 1) }.toSet()

    override val purposeConsents: Set<Int>
        get() = read(3, 24)

    override val purposeLegInts: Set<Int>
        get() = read(27, 24)

    override val customPurposeConsents: Set<Int>
        get() = read(57, customCount)

    override val customPurposeLegInts: Set<Int>
        get() = read(57 + customCount, customCount)

    override fun toByteArray(): ByteArray = bits.toByteArray()
}
