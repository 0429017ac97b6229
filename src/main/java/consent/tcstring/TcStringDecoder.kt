/*
 * Turns a dot-separated TC string back into segment objects. decode splits the text, rejects more
 * than four parts, and hands each part to decodeSegment, which Base64-decodes it and dispatches on
 * the 3-bit type at the start of the bits. The first part must yield a core segment or the whole
 * result is null. Later parts fill the vendor or publisher slots by their type, and any part that
 * fails to decode or has an unknown type is skipped. Errors are reported through logWarning and
 * never thrown.
 */
package consent.tcstring

import android.util.Base64
import app.log.logWarning
import consent.core.CoreSegment
import consent.core.TcStringReader
import consent.publisher.ConsentPurposeSection
import consent.publisher.PublisherTcSegmentImpl
import consent.vendor.OutOfBandTcString
import consent.vendor.VendorSegmentImpl

internal class TcStringDecoder {
    private fun readSegmentType(reader: BitReader): Int{
        return reader.getInt(0,3)
    }

    /**
     * Uses the same URL-safe, unpadded, unwrapped flags as TcStringEncoder. An
     * IllegalArgumentException gets a specific warning and any other exception keeps the generic
     * message; both cases return null.
     */
    private fun decodeBase64(s: String): ByteArray?{
        var errorMessage = "Unknown error occurred while decoding TC string."
        try {
            return Base64.decode(s, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
        } catch (e: IllegalArgumentException) {
            errorMessage = "Invalid base64 string while decoding TC string."
        } catch (e: Exception) {
        }
        logWarning(errorMessage)
        return null
    }

    private fun readVersion(reader: BitReader): Int{
        return reader.getInt(0,6)
    }

    /**
     * Returns a TcStringReader, a VendorSegmentImpl, a PublisherTcSegmentImpl or null, so the
     * caller checks the type.
     */
    private fun decodeSegment(s: String): Any?{
        val bytes = decodeBase64(s)
        // A failed decode or an empty byte array falls through to the final null.
        if(bytes != null && bytes.isNotEmpty()){
            val reader = BitReader(bytes)
            val segt = readSegmentType(reader)
            return when (segt) {
                // The core segment has no type field; its first six bits are the version, and
                // version 2 (000010) reads as type 0 here. Any other version whose top three bits
                // are 0, such as 1 (000001), is rejected with a warning.
                0 -> {
                    val version = readVersion(reader)
                    if(version == 2){
                        TcStringReader(reader)
                    }else{
                        logWarning("Consent string decoding error. Version not supported.")
                        null
                    }
                }

                SegmentType.DISCLOSED_VENDORS.ordinal, SegmentType.ALLOWED_VENDORS.ordinal -> {
                    VendorSegmentImpl(reader)
                }

                SegmentType.PUBLISHER_TC.ordinal -> {
                    PublisherTcSegmentImpl(reader)
                }

                // Other types are unknown; the caller skips them.
                else -> null
            }
        }
        return null
    }

    fun decode(tcString: String): TcStringData? {
        if (tcString.isEmpty()) {
            logWarning("Null or empty consent string passed as an argument.")
            return null
        } else {
            val segments = tcString.split(".")
            // An empty part, as in "a..b", still counts toward the limit of four.
            if(segments.size > 4){
                logWarning("Consent string decoding error. Invalid segments size.")
                return null
            }
            var coreSegment: CoreSegment? = null
            var allowedVendorsSegment: OutOfBandTcString? = null
            var disclosedVendorsSegment: OutOfBandTcString? = null
            var publisherTCSegment: ConsentPurposeSection? = null
            // Index 0 must be the core segment; a first part that is missing or of another type
            // ends decoding with null.
            for((i, segment) in segments.withIndex()){
                val decodedSegment = decodeSegment(segment)
                if(i == 0){
                    if(decodedSegment == null || decodedSegment !is TcStringReader){
                        logWarning("Consent string decoding error. Null or empty consent bytes passed as an argument.")
                        return null
                    }else{
                        coreSegment = decodedSegment
                    }
                }else{
                    // Later parts are placed by their own type, not by their position. A repeated
                    // type overwrites the earlier one, and null results are skipped.
                    if(decodedSegment is VendorSegmentImpl){
                        if(decodedSegment.segmentType == SegmentType.DISCLOSED_VENDORS.ordinal){
                            disclosedVendorsSegment = decodedSegment
                        }else{
                            allowedVendorsSegment = decodedSegment
                        }
                    }else if(decodedSegment is PublisherTcSegmentImpl){
                        publisherTCSegment = decodedSegment
                    }
                }
            }
            // Index 0 always runs because split returns at least one element, so coreSegment is
            // set by the time the loop ends.
            return TcStringData(coreSegment!!,allowedVendorsSegment,disclosedVendorsSegment,publisherTCSegment)
        }
    }
}
