/*
 * Collects consent fields through chained setters and packs them into bit-level segments. build()
 * first checks that every required field is set, throwing TcStringException that names the first
 * one missing. It then writes the core segment, plus a segment for each optional vendor list or
 * publisher data that is non-null. Each segment is sized in bits, rounded up to whole bytes, and
 * filled through one BitReader by writing fields at running bit offsets. VendorIdCodec turns
 * vendor id sets into ranges, and BitFieldEncoder measures and writes either a range list or a
 * plain bit field, whichever firstVendorDiffers selects.
 */
package consent.tcstring

import app.log.BitFieldEncoder
import app.log.Timestamp
import app.log.VendorIdCodec
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import consent.core.TcStringReader
import consent.publisher.PublisherTcData
import consent.publisher.PublisherTcSegmentImpl
import consent.vendor.VendorSegmentImpl

/**
 * Each setter returns this builder, so calls chain. build() does not reset any field, so a second
 * build() reuses the same values.
 */
internal class TcStringBuilder {

    /**
     * The timestamps and the language are lateinit, so build() checks isInitialized on them. The
     * other required fields start as null and build() checks them for null.
     */
    private lateinit var consentRecordCreated: Timestamp
    private lateinit var consentRecordLastUpdated: Timestamp
    private var cmpId: Int? = null
    private var cmpVersion: Int? = null
    private var consentScreenId: Int? = null
    private lateinit var consentLanguage: String
    private var vendorListVersion: Int? = null
    private var tcfPolicyVersion: Int? = null
    private var isServiceSpecific: Boolean? = null
    private var useNonStandardStacks: Boolean? = null
    /**
     * The purpose and special-feature setters cast rather than copy, so these fields hold the
     * caller's own set objects. A change the caller makes to one of them before build() shows up
     * in the output.
     */
    private var specialFeaturesOptIn: MutableSet<Int>? = null
    private var purposesConsent: MutableSet<Int>? = null
    private var purposesLITransparency: MutableSet<Int>? = null
    private var purposeOneTreatment: Boolean? = null
    private var publisherCountryCode: String? = null
    /**
     * The vendor setters copy these sets, and the core segment writes one variable-length section
     * for each.
     */
    private var vendorsBitField: Set<Int>? = null
    private var vendorLegIntsBitField: Set<Int>? = null
    /**
     * Each entry becomes a purpose id, a restriction type and a vendor range list, written after a
     * 12-bit count at the end of the core segment.
     */
    private var pubRestrictions: Set<PublisherRestrictionEntry>? = null

    /**
     * These three inputs are optional: build() does not require them and builds a segment for each
     * only when it is non-null.
     */
    private var disclosedVendors: Set<Int>? = null
    private var allowedVendors: Set<Int>? = null
    private var publisherTc: PublisherTcData? = null

    /**
     * Written into the first 6 bits of the core segment; TcStringDecoder accepts only version 2.
     */
    private val version: Int = 2

    // Encodes the disclosed or allowed vendors segment
    private fun buildVendorSegment(isDisclosed: Boolean): VendorSegmentImpl {
        // build() calls this only when the chosen set is non-null, which the !! on the next line
        // relies on.
        val vendors = if (isDisclosed) disclosedVendors else allowedVendors
        val set = vendors!!
        // The range list is computed once and reused both to size the payload and, if ranges are
        // chosen, to write it.
        val rangeList = VendorIdCodec.toVendorRanges(set)
        val reqBits = BitFieldEncoder.encodeVendorBitsSection(set, rangeList)

        // The 20 header bits are 3 for segment type, 16 for the max-vendor field and 1 encoding
        // flag at bit 19, so the payload starts at bit 20. With reqBits = 30, totalBits = 50,
        // which needs 7 bytes.
        val totalBits: Int = reqBits + 20
        val pad = if (totalBits % 8 != 0) 1 else 0
        val bytes = ByteArray(totalBits / 8 + pad)
        val bits: BitReader = BitReader(bytes)

        // The 3-bit type is the enum ordinal, which TcStringDecoder reads back to tell disclosed
        // segments from allowed ones.
        val segT: Int = if (isDisclosed) SegmentType.DISCLOSED_VENDORS.ordinal
            else SegmentType.ALLOWED_VENDORS.ordinal
        bits.writeInt(0, 3, segT)

        val maxVendorId = set.maxOrNull() ?: 0
        // Writes the set's highest id (the bit field length), or 0 when the set is empty.
        bits.writeInt(3, 16, maxVendorId)

        // A result of 1 sets flag bit 19 and writes the set as ranges; any other value clears the
        // bit and writes it as a bit field.
        val diffField = VendorIdCodec.firstVendorDiffers(set, reqBits)
        if (diffField == 1) {
            bits.setBit(19)
            BitFieldEncoder.encodeRangeSection(bits, 20, rangeList)
        } else {
            bits.clearBit(19)
            BitFieldEncoder.encodeBitField(bits, 20, set)
        }

        return VendorSegmentImpl(bits)
    }

    /**
     * Writes fixed-width fields at fixed offsets, then the two variable-length vendor sections and
     * the restriction list, with pos tracking the next free bit.
     */
    private fun buildCoreSegment(): TcStringReader {
        val vSet = vendorsBitField!!
        val vRanges = VendorIdCodec.toVendorRanges(vSet)
        val lSet = vendorLegIntsBitField!!
        val lRanges = VendorIdCodec.toVendorRanges(lSet)

        // Both vendor payload sizes are measured first because the byte array has to be sized
        // before any bit is written.
        val regNb = BitFieldEncoder.encodeVendorBitsSection(vSet, vRanges)
        val legNb = BitFieldEncoder.encodeVendorBitsSection(lSet, lRanges)

        // Width of the restriction count field written after the two vendor sections.
        val rMasterBits = 12
        val restrBits = BitFieldEncoder.countRestrictionBits(pubRestrictions)
        // Fixed fields take 213 bits up to the country code. 230 adds the 16-bit max-vendor
        // field and flag bit of the consented-vendor section, and 16 + 1 are the same two fields
        // for the legitimate-interest section.
        val totalBits = regNb + 230 + 16 + 1 + legNb + restrBits
        val roundPad = if (totalBits % 8 != 0) 1 else 0
        val bytes = ByteArray(totalBits / 8 + roundPad)
        val bits = BitReader(bytes)
        // The version fills bits 0-5. Value 2 is 000010, so its first three bits are 000, which is
        // why TcStringDecoder reads this segment's type as 0.
        bits.writeInt(0, 6, version)

        var pos = 6
        // From here pos runs: created at 6, updated at 42, cmpId at 78, cmpVersion at 90, screen
        // id at 102, language at 108.
        bits.writeTimestamp(pos, 36, consentRecordCreated)
        pos += 36
        bits.writeTimestamp(pos, 36, consentRecordLastUpdated)
        pos += 36
        // These !! rely on build() having checked each field for null before calling this method.
        bits.writeInt(pos, 12, cmpId!!)
        pos += 12
        bits.writeInt(pos, 12, cmpVersion!!)
        pos += 12
        bits.writeInt(pos, 6, consentScreenId!!)
        pos += 6
        bits.writeString(pos, 12, consentLanguage)
        pos += 12

        // Vendor list version starts at 120 and policy version at 132; the two flags then take
        // bits 138 and 139.
        bits.writeInt(pos, 12, vendorListVersion!!)
        pos += 12
        bits.writeInt(pos, 6, tcfPolicyVersion!!)
        pos += 6
        if (isServiceSpecific!!) bits.setBit(pos) else bits.clearBit(pos)
        pos += 1
        if (useNonStandardStacks!!) bits.setBit(pos) else bits.clearBit(pos)
        pos += 1
        // Special feature i lands at bit 139 + i, so ids 1..12 map to bits 140..151 and ids
        // outside that range are dropped. For example, {1, 3} sets bits 140 and 142.
        for (i in 1..12) {
            if (specialFeaturesOptIn!!.contains(i)) bits.setBit(pos++)
            else bits.clearBit(pos++)
        }

        // Purpose consent i lands at bit 151 + i (152..175); ids outside 1..24 are ignored.
        for (i in 1..24) {
            if (purposesConsent!!.contains(i)) {
                bits.setBit(pos)
                pos++
            } else bits.clearBit(pos++)
        }

        // Legitimate-interest transparency for purpose i lands at bit 175 + i (176..199).
        for (i in 1..24) {
            if (purposesLITransparency!!.contains(i)) {
                bits.setBit(pos)
                pos++
            } else bits.clearBit(pos++)
        }

        // This flag takes bit 200.
        if (purposeOneTreatment!!) bits.setBit(pos) else bits.clearBit(pos)
        pos += 1

        // The country code fills bits 201..212, so the vendor section begins at 213.
        bits.writeString(pos, 12, publisherCountryCode)
        pos += 12

        // ---- vendorsBitField section, start=213
        pos = run {
            // An empty set writes 0 as the maximum id.
            val maxVendorId = vendorsBitField?.maxOrNull() ?: 0
            bits.writeInt(pos, 16, maxVendorId)
            pos += 16
            // firstVendorDiffers picks the encoding from the set and its measured size: 1 sets the
            // flag and writes ranges, anything else clears it and writes a bit field. Each encode
            // call returns the bit after its output, which becomes the new pos.
            val diffField = VendorIdCodec.firstVendorDiffers(vSet, regNb)
            if (diffField == 1) {
                bits.setBit(pos)
                pos = BitFieldEncoder.encodeRangeSection(bits, pos + 1, vRanges)
            } else {
                bits.clearBit(pos)
                pos = BitFieldEncoder.encodeBitField(bits, pos + 1, vSet)
            }
            pos
        }

        // ---- vendorLegIntsBitField section
        pos = run {
            // Same layout as the section above, for the legitimate-interest set, starting where
            // that section ended.
            val maxVendorId = vendorLegIntsBitField?.maxOrNull() ?: 0
            bits.writeInt(pos, 16, maxVendorId); pos += 16
            val diffField = VendorIdCodec.firstVendorDiffers(lSet, legNb)
            if (diffField == 1) {
                bits.setBit(pos)
                pos = BitFieldEncoder.encodeRangeSection(bits, pos + 1, lRanges)
            } else {
                bits.clearBit(pos)
                pos = BitFieldEncoder.encodeBitField(bits, pos + 1, lSet)
            }
            pos
        }

        // PublisherRestrictions section
        val rList = pubRestrictions
        // A null list would write a count of 0, but build() rejects null, so the count is the set
        // size.
        val rCount = rList?.size ?: 0
        bits.writeInt(pos, rMasterBits, rCount); pos += rMasterBits
        if (rList != null) for (r in rList) {
            // Each entry writes a 6-bit purpose id, a 2-bit restriction type, then its vendors as
            // a range list with no flag bit in front. A null entry falls back to 0, 0 and an empty
            // range list.
            bits.writeInt(pos, 6, r?.purposeId ?: 0)
            pos += 6
            bits.writeInt(pos, 2, r?.restrictionType ?: 0)
            pos += 2
            val rs = VendorIdCodec.toVendorRanges(r?.vendors?.toList()?.toSet() ?: emptySet())
            pos = BitFieldEncoder.encodeRangeSection(bits, pos, rs)
        }
        return TcStringReader(bits)
    }

    /**
     * Layout: type in bits 0-2, purpose consents at 2 + i (3..26), legitimate interests at 26 + i
     * (27..50), custom purpose count in 51..56. After that come one consent bit and one
     * legitimate-interest bit per custom purpose, from bit 57.
     */
    private fun buildPublisherTcSegment(): PublisherTcSegmentImpl {
        val pTC = publisherTc
        val customCount = pTC?.numCustomPurposes ?: 0

        var pos = 57
        // With 3 custom purposes, totalBits = 57 + 6 = 63, which rounds up to 8 bytes.
        val totalBits = pos + customCount * 2
        val pad = if (totalBits % 8 != 0) 1 else 0
        val bytes = ByteArray(totalBits / 8 + pad)
        val bits = BitReader(bytes)
        bits.writeInt(0, 3, SegmentType.PUBLISHER_TC.ordinal)

        val consentPurposes = pTC?.consents
        // When a list is null, its 24 bits keep the zeros a new ByteArray starts with.
        if (consentPurposes != null) for (i in 1..24) if (consentPurposes.contains(i)) bits.setBit(2 + i) else bits.clearBit(2 + i)
        val liPurposes = pTC?.legInts
        if (liPurposes != null) for (i in 1..24) if (liPurposes.contains(i)) bits.setBit(26 + i) else bits.clearBit(26 + i)

        // The count field is 6 bits wide.
        bits.writeInt(51, 6, customCount)

        pos = 57
        val cons = pTC?.customPurposesConsents
        // Custom consents fill bits 57 to 56 + count, and custom legitimate interests follow them
        // directly; ids outside 1..count are ignored.
        if (cons != null && customCount > 0) for (i in 1..customCount)
            if (cons.contains(i)) bits.setBit(pos++) else bits.clearBit(pos++)

        val lit = pTC?.customPurposesLegInts
        if (lit != null && customCount > 0) for (j in 1..customCount)
            if (lit.contains(j)) bits.setBit(pos++) else bits.clearBit(pos++)

        return PublisherTcSegmentImpl(bits)
    }

    fun setCmpId(cmpId: Int): TcStringBuilder {
        this.cmpId = cmpId
        return this
    }

    /**
     * Setting publisher data makes build() add a publisher segment.
     */
    fun setPublisherTc(publisherTC: PublisherTcData): TcStringBuilder {
        this.publisherTc = publisherTC
        return this
    }

    fun setConsentRecordCreated(consentRecordCreated: Timestamp): TcStringBuilder {
        this.consentRecordCreated = consentRecordCreated
        return this
    }

    fun setConsentLanguage(consentLanguage: String): TcStringBuilder {
        this.consentLanguage = consentLanguage
        return this
    }

    /**
     * build() requires this even when there are no restrictions, so pass an empty set in that
     * case.
     */
    fun setPubRestrictions(restrictions: Set<PublisherRestrictionEntry>): TcStringBuilder {
        this.pubRestrictions = restrictions
        return this
    }

    /**
     * Checks run in the order shown, so the exception names the first missing field. Segments are
     * built only after every check passes, which the !! in the segment builders relies on.
     */
    fun build(): TcStringData {
        if(!::consentRecordCreated.isInitialized){
            throw TcStringException("ConsentRecordCreated is not initialized!")
        }
        if(!::consentRecordLastUpdated.isInitialized){
            throw TcStringException("ConsentRecordLastUpdated is not initialized!")
        }
        if(!::consentLanguage.isInitialized){
            throw TcStringException("ConsentLanguage is not initialized!")
        }
        if(cmpId == null){
            throw TcStringException("cmpID is not initialized!")
        }
        if(cmpVersion == null){
            throw TcStringException("cmpVersion is not initialized!")
        }
        if(consentScreenId == null){
            throw TcStringException("consentScreenID is not initialized!")
        }
        if(vendorListVersion == null){
            throw TcStringException("vendorListVersion is not initialized!")
        }
        if(tcfPolicyVersion == null){
            throw TcStringException("tcfPolicyVersion is not initialized!")
        }
        if(useNonStandardStacks == null){
            throw TcStringException("useNonStandardStacks is not initialized!")
        }
        if(specialFeaturesOptIn == null){
            throw TcStringException("specialFeaturesOptIn is not initialized!")
        }
        if(purposesConsent == null){
            throw TcStringException("purposesConsent is not initialized!")
        }
        if(purposesLITransparency == null){
            throw TcStringException("purposesLITransparency is not initialized!")
        }
        if(isServiceSpecific == null){
            throw TcStringException("isServiceSpecific is not initialized!")
        }
        if(purposeOneTreatment == null){
            throw TcStringException("purposeOneTreatment is not initialized!")
        }
        if(publisherCountryCode == null){
            throw TcStringException("publisherCountryCode is not initialized!")
        }
        if(vendorsBitField == null){
            throw TcStringException("vendorsBitField is not initialized!")
        }
        if(vendorLegIntsBitField == null){
            throw TcStringException("vendorLegIntsBitField is not initialized!")
        }
        if(pubRestrictions == null){
            throw TcStringException("pubRestrictions is not initialized!")
        }
        // The core segment is always built; the other three segments follow only when their inputs
        // are non-null.
        var coreSegment = buildCoreSegment()
        var allowedVendors: VendorSegmentImpl? = null
        if(this.allowedVendors != null) {
            allowedVendors = buildVendorSegment(false)
        }
        var disclosedVendors: VendorSegmentImpl? = null
        if(this.disclosedVendors != null) {
            disclosedVendors = buildVendorSegment(true)
        }
        var publisherTcSegment: PublisherTcSegmentImpl? = null
        if(publisherTc != null){
            publisherTcSegment = buildPublisherTcSegment()
        }
        // Arguments follow TcStringData's constructor order, with allowed vendors before disclosed
        // vendors.
        return TcStringData(coreSegment,allowedVendors,disclosedVendors,publisherTcSegment)
    }
    fun setCmpVersion(cmpVersion: Int): TcStringBuilder {
        this.cmpVersion = cmpVersion
        return this
    }

    fun setConsentRecordLastUpdated(consentRecordUpdated: Timestamp): TcStringBuilder {
        this.consentRecordLastUpdated = consentRecordUpdated
        return this
    }

    /**
     * Accepts null, but build() throws if the code is still null at that point.
     */
    fun setPublisherCountryCode(publisherCountryCode: String?): TcStringBuilder {
        this.publisherCountryCode = publisherCountryCode
        return this
    }

    fun setPurposesConsent(purposesConsent: Set<Int>): TcStringBuilder {
        this.purposesConsent = purposesConsent as MutableSet<Int>
        return this
    }

    fun setServiceSpecific(isServiceSpecific: Boolean): TcStringBuilder {
        this.isServiceSpecific = isServiceSpecific
        return this
    }

    fun setConsentScreenId(consentScreenId: Int): TcStringBuilder {
        this.consentScreenId = consentScreenId
        return this
    }

    fun setPurposesLITransparency(purposesLITransparency: Set<Int>): TcStringBuilder {
        this.purposesLITransparency = purposesLITransparency as MutableSet<Int>
        return this
    }

    fun setPurposeOneTreatment(purposeOneTreatment: Boolean): TcStringBuilder {
        this.purposeOneTreatment = purposeOneTreatment
        return this
    }

    fun setTcfPolicyVersion(tcfPolicyVersion: Int): TcStringBuilder {
        this.tcfPolicyVersion = tcfPolicyVersion
        return this
    }

    fun setSpecialFeaturesOptIn(specialFeaturesOptIn: Set<Int>): TcStringBuilder {
        this.specialFeaturesOptIn = specialFeaturesOptIn as MutableSet<Int>
        return this
    }

    fun setUseNonStandardStacks(useNonStandardStacks: Boolean): TcStringBuilder {
        this.useNonStandardStacks = useNonStandardStacks
        return this
    }

    fun setVendorListVersion(vendorListVersion: Int): TcStringBuilder {
        this.vendorListVersion = vendorListVersion
        return this
    }

    fun setVendorsBitField(vendorsBitField: Set<Int>): TcStringBuilder {
        // toSet on a list makes a new set, which keeps later changes to the caller's set out.
        this.vendorsBitField = vendorsBitField.toList().toSet()
        return this
    }

    fun setVendorLegIntsBitField(vendorsLegIntBitField: Set<Int>): TcStringBuilder {
        // Copied the same way as the consented-vendor set.
        this.vendorLegIntsBitField = vendorsLegIntBitField.toList().toSet()
        return this
    }
}
