/*
 * Converts between sets of vendor ids and the compact range form of TC string encoding.
 * toVendorRanges groups sorted ids into single ids and contiguous spans, readVendorSet decodes a
 * range section from a BitReader back into a set, and firstVendorDiffers yields a one-bit choice
 * between encodings.
 */
package app.log

import consent.range.SingleVendorRange
import consent.range.VendorIdSpan
import consent.range.VendorRange
import consent.tcstring.BitReader

class VendorIdCodec {
    companion object {
        /**
         * Returns a single bit: 0 when the set's highest id equals expectedVendorId (the bit field
         * is the shorter encoding), else 1 (ranges are shorter). An empty set is compared as 0.
         */
        fun firstVendorDiffers(vendors: Set<Int>, expectedVendorId: Int): Int {
            val vendorIdToCheck = vendors.maxOrNull() ?: 0
            return if (vendorIdToCheck != expectedVendorId) 1 else 0
        }

        /**
         * Sorting lets runs of consecutive ids be found by comparing neighbours; e.g. {5, 1, 3, 2}
         * gives span 1..3 then single 5, and an empty set gives an empty list.
         */
        fun toVendorRanges(vendorIds: Set<Int>): List<VendorRange> {
            val sortedIds = vendorIds.sorted()
            val ranges = mutableListOf<VendorRange>()

            if (sortedIds.isEmpty()) return ranges

            var startIndex = 0
            var endIndex = 1

            while (endIndex < sortedIds.size) {
                // A gap closes the run from startIndex to endIndex - 1, which becomes a single
                // range when it holds one id.
                if (sortedIds[endIndex - 1] + 1 != sortedIds[endIndex]) {
                    ranges.add(
                        if (sortedIds[startIndex] == sortedIds[endIndex - 1]) {
                            SingleVendorRange(sortedIds[startIndex])
                        } else {
                            VendorIdSpan(sortedIds[startIndex], sortedIds[endIndex - 1])
                        }
                    )

                    startIndex = endIndex
                }

                endIndex++
            }

            // The last run is never closed inside the loop, so it is added here.
            ranges.add(
                if (sortedIds[startIndex] == sortedIds[endIndex - 1]) {
                    SingleVendorRange(sortedIds[startIndex])
                } else {
                    VendorIdSpan(sortedIds[startIndex], sortedIds[endIndex - 1])
                }
            )

            return ranges
        }

        fun readVendorSet(
            offset: Int,
            bits: BitReader
        ): Set<Int> {
            var localOffset = offset
            // The first 12 bits hold the number of entries that follow
            val numEntries = bits.getInt(localOffset, 12)
            localOffset += 12
            val result = mutableSetOf<Int>()

            for (i in 1..numEntries) {
                // Each entry is a flag bit plus a 16-bit id, and a set flag adds a 16-bit end id,
                // so a single takes 17 bits and a range 33.
                val singleOrRange = bits.getBoolean(localOffset)
                localOffset++
                val startOrOnlyId = bits.getInt(localOffset, 16)

                if (singleOrRange) {
                    localOffset += 16
                    val endId = bits.getInt(localOffset, 16)
                    // Ids from start to end inclusive are added; an end below the start adds
                    // nothing.
                    for (vendorId in startOrOnlyId..endId) {
                        result.add(vendorId)
                    }
                } else {
                    result.add(startOrOnlyId)
                }

                localOffset += 16
            }

            return result
        }
    }
}
