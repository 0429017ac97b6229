/*
 * Sizes and writes the vendor sections of a bit-packed consent string, and builds character
 * strings from vendor sets and publisher restrictions. The count functions give a section's length
 * in bits: a 12-bit entry count plus each range's own bits. The encode functions write into a
 * BitReader from startIndex and return the index just after what they wrote, so calls can be
 * chained.
 */
package app.log

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import consent.tcstring.BitReader
import consent.range.VendorRange

class BitFieldEncoder {
    companion object {
        fun countRangeBits(ranges: List<VendorRange>): Int {
            var bitCount = 12
            ranges.forEach { vendorRange: VendorRange ->
                bitCount += vendorRange.bitCount()
            }
            return bitCount
        }

        fun countRestrictionBits(restrictions: Set<PublisherRestrictionEntry>?): Int {
            var bitCount = 12
            if (restrictions != null) {
                restrictions.forEach { restrictionEntry ->
                    val ranges = VendorIdCodec.toVendorRanges(restrictionEntry?.vendors ?: setOf())
                    // Each restriction adds 8 bits before its range section; null vendors count as
                    // no ranges, so two such restrictions give 12 + 2 * (8 + 12) = 52.
                    bitCount += 8 + countRangeBits(ranges)
                }
            }
            return bitCount
        }

        fun encodeVendorBitsSection(vendorBits: Set<Int>, vendorRanges: List<VendorRange>) = minOf(vendorBits.maxOrNull() ?: 0, countRangeBits(vendorRanges))

        fun encodeRangeSection(bits: BitReader, startIndex: Int, ranges: List<VendorRange>): Int {
            bits.writeInt(startIndex, 12, ranges.size)
            var nextIndex = startIndex + 12
            ranges.forEach { vendorRange: VendorRange ->
                nextIndex = vendorRange.encode(bits, nextIndex)
            }
            return nextIndex
        }

        fun encodeBitField(bits: BitReader, startIndex: Int, vendorsBitField: Set<Int>): Int {
            // Vendor ids start at 1, bit positions at startIndex
            for (offset in 0 until (vendorsBitField.maxOrNull() ?: 0)) {
                val index = startIndex + offset
                if (vendorsBitField.contains(offset + 1)) {
                    bits.setBit(index)
                } else {
                    bits.clearBit(index)
                }
            }
            return startIndex + (vendorsBitField.maxOrNull() ?: 0)
        }

        fun bitString(maxBits: Int, bitSet: Set<Int>?): String {
            val sb = StringBuilder()
            // bitSet must be non-null whenever maxBits is at least 1; bitString(3, {2}) gives
            // "010".
            for (id in 1..maxBits) {
                sb.append(if (bitSet!!.contains(id)) "1" else "0")
            }
            return sb.toString()
        }

        fun encodeRestriction(restriction: PublisherRestrictionEntry): String {
            val buffer = StringBuilder()
            // Position i - 1 holds the restriction type for vendor i and '_' otherwise, so vendors
            // {2} with type "1" give "_1".
            for (i in 1..(restriction.vendors?.maxOrNull() ?: 0)) {
                buffer.append(if (restriction.vendors!!.contains(i)) restriction.restrictionType else "_")
            }
            return buffer.toString()
        }

        fun mergeRestrictionStrings(restrictionStrings: List<String>): String {
            // The result is as long as the longest input, and later strings overwrite earlier ones
            // wherever they are not '_': "1_" and "_2_" merge to "12_".
            val maxRestriction: String? = restrictionStrings.maxByOrNull { it.length }
            val merged = StringBuilder("_".repeat(maxRestriction?.length ?: 0))
            restrictionStrings.forEach { restrictionString ->
                for (i in restrictionString.indices) {
                    val ch = restrictionString[i]
                    if (ch != '_') {
                        merged.setCharAt(i, ch)
                    }
                }
            }
            return merged.toString()
        }
    }

}
