/*
 * Reads the fields of a consent string from a BitReader at fixed bit positions and exposes them
 * through the CoreSegment properties. Fixed-position fields occupy the bits up to 229. After them
 * come the vendor consent section, the legitimate-interest vendor section and the publisher
 * restrictions, one after another, so each later offset is found by measuring the section before
 * it. Every getter reads the bits again on each access and caches nothing, so reading
 * publisherRestrictions walks the whole chain of vendor sets and offsets each time.
 */
package consent.core

import consent.tcstring.BitReader
import app.log.BitFieldEncoder
import app.log.Timestamp
import app.log.VendorIdCodec
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import java.util.Locale

class TcStringReader(private val bits: BitReader) : CoreSegment {
    override val consentLanguage: String
        get() = bits.getSixBitString(108, 12).lowercase(Locale.getDefault())

    override val cmpId: Int
        get() = bits.getInt(78, 12)

    override val cmpVersion: Int
        get() = bits.getInt(90, 12)

    override val consentScreen: Int
        get() = bits.getInt(102, 6)

    override val created: Timestamp
        get() = bits.getInstantFromEpochDeciseconds(6, 36)

    override val lastUpdated: Timestamp
        get() = bits.getInstantFromEpochDeciseconds(42, 36)

    override val purposeConsents: Set<Int>
        get() {
            val range = 152 until 176
            // Bits 152 to 175 map to purposes 1 to 24, so a set bit at 152 yields purpose 1 and a
            // set bit at 160 yields purpose 9.
            return range.filter { bits.getBoolean(it) }.map { it - range.first + 1 }.toHashSet()
        }

    override val legitimateInterestVendors: Set<Int>
        get() {
            val offset = legitimateInterestsOffset
            // The flag chooses between a range list decoded by VendorIdCodec and a plain bitfield
            // whose length comes from the 16-bit field just before the flag.
            return if (isLegitimateInterestsRangeEncoded) {
                VendorIdCodec.readVendorSet(
                    offset, bits
                )
            } else {
                val range = offset until (offset + legitimateInterestsLength)
                // Ids are 1-based relative to the field start; with an offset of 347, a set bit at
                // 349 gives vendor 3.
                range.filter { bits.getBoolean(it) }.map { it - offset + 1 }.toHashSet()
            }
        }

    val lastIdForConsentVendorId: Int
        get() = bits.getInt(213, 16)

    override val tcfPolicyVersion: Int
        get() = bits.getInt(132, 6)

    override val isServiceSpecific: Boolean
        get() = bits.getBoolean(138)

    override val useNonStandardStacks: Boolean
        get() = bits.getBoolean(139)

    override val purposeLegitimateInterests: Set<Int>
        get() {
            val range = 176 until 200
            return range.filter { bits.getBoolean(it) }.map { it - range.first + 1 }.toHashSet()
        }

    override val vendorConsents: Set<Int>
        get() {
            // The vendor consent bits start right after the range-encoding flag
            val offset = 230
            return if (isVendorConsentRangeEncoded) {
                VendorIdCodec.readVendorSet(
                    offset, bits
                )
            } else {
                // In bitfield form the field is exactly lastIdForConsentVendorId bits long; with a
                // value of 100, bits 230 to 329 give vendors 1 to 100.
                val range = offset until (offset + lastIdForConsentVendorId)
                range.filter { bits.getBoolean(it) }.map { it - offset + 1 }.toHashSet()
            }
        }

    override val specialFeatureOptIns: Set<Int>
        get() {
            val range = 140 until 152
            return range.filter { bits.getBoolean(it) }.map { it - range.first + 1 }.toHashSet()
        }

    override val publisherRestrictions: Set<PublisherRestrictionEntry>
        get() {
            val offset = publisherRestrictionsOffset
            // A 12-bit entry count comes first, and each entry then holds a 6-bit purpose id, a
            // 2-bit restriction type and a 12-bit item count.
            var count = bits.getInt(offset, 12)
            var start = offset + 12
            val entries = HashSet<PublisherRestrictionEntry>()
            repeat(count) {
                val purposeId = bits.getInt(start, 6)
                start += 6
                val restrictionType = bits.getInt(start, 2)
                start += 2
                // Reassigning count here does not change the outer repeat, which took its count
                // when it started.
                count = bits.getInt(start, 12)
                val set = mutableSetOf<Int>()
                start += 12
                // Each item is either a single vendor id or an inclusive id range
                repeat(count) {
                    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
                    when (bits.getBoolean(start++)) {
                        false -> {
                            set.add(bits.getInt(start, 16))
                            start += 16
                        }

                        true -> {
                            val firstId = bits.getInt(start, 16)
                            start += 16
                            val end = bits.getInt(start, 16)
                            start += 16
                            set.addAll(firstId..end)
                        }
                    }
                }
                entries.add(
                    PublisherRestrictionEntry(
                        purposeId, restrictionType, set
                    )
                )
            }
            return entries
        }

    override val purposeOneTreatment: Boolean
        get() = bits.getBoolean(200)

    override val publisherCountryCode: String
        get() = bits.getSixBitString(201, 12).uppercase(Locale.getDefault())

    override val vendorListVersion: Int
        get() = bits.getInt(120, 12)

    /**
     * Offset of the legitimate-interests range-encoding flag, after the 16-bit length field
     */
    private val vendorSectionOffset: Int
        get() = vendorSectionEndOffset + 16

    /**
     * Offset right after the vendor consent section, which is either range encoded or a bitfield
     */
    private val vendorSectionEndOffset: Int
        get() = 230 + if (isVendorConsentRangeEncoded) {
            // The range-encoded length is not read from the bits but derived by decoding the
            // vendor set, regrouping it into ranges and counting the bits those ranges take.
            val entries = vendorConsents
            val rangeList = VendorIdCodec.toVendorRanges(entries)
            BitFieldEncoder.countRangeBits(rangeList)
        } else {
            // For a bitfield with lastIdForConsentVendorId 100, the section ends at 330, the
            // legitimate-interests length sits at 330 to 345, its flag at 346 and its data from
            // 347.
            lastIdForConsentVendorId
        }

    val isLegitimateInterestsRangeEncoded: Boolean
        get() = bits.getBoolean(vendorSectionOffset)

    val isVendorConsentRangeEncoded: Boolean
        get() = bits.getBoolean(229)

    /**
     * When [isLegitimateInterestsRangeEncoded] is false, this field holds the length of the bitfield
     * at [legitimateInterestsOffset]
     */
    val legitimateInterestsLength: Int
        get() = bits.getInt(vendorSectionEndOffset, 16)

    /**
     * Returns where the bitfield for [legitimateInterestVendors] can be read from
     */
    private val legitimateInterestsOffset: Int
        get() = vendorSectionOffset + 1

    /**
     * Calculates offset where [publisherRestrictions] can be read from
     */
    private val publisherRestrictionsOffset: Int
        get() {
            // The same measuring step used for vendor consents, applied here to the
            // legitimate-interest section, places the restriction count right after it.
            return legitimateInterestsOffset + if (isLegitimateInterestsRangeEncoded) {
                val entries = legitimateInterestVendors
                val rangeList = VendorIdCodec.toVendorRanges(entries)
                BitFieldEncoder.countRangeBits(rangeList)
            } else {
                legitimateInterestsLength
            }
        }

    /**
     * Hands back the bytes straight from the BitReader.
     */
    override fun toByteArray(): ByteArray = bits.toByteArray()
}
