package consent.range

import consent.tcstring.BitReader

/** One entry of a range-encoded vendor section: a flag bit, then one id or a start and end id. */
sealed class VendorRange {
    abstract fun bitCount(): Int

    /** Writes the entry at start and returns the offset after it. */
    abstract fun encode(bits: BitReader, start: Int): Int
}

class SingleVendorRange(val id: Int) : VendorRange() {
    override fun bitCount(): Int = 17

    override fun encode(bits: BitReader, start: Int): Int {
        bits.clearBit(start)
        bits.writeInt(start + 1, 16, id)
        return start + 17
    }
}

class VendorIdSpan(val start: Int, val end: Int) : VendorRange() {
    override fun bitCount(): Int = 33

    override fun encode(bits: BitReader, start: Int): Int {
        bits.setBit(start)
        bits.writeInt(start + 1, 16, this.start)
        bits.writeInt(start + 17, 16, end)
        return start + 33
    }
}
