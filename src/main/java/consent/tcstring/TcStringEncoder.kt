/*
 * Produces the text form of TcStringData. Each present segment is Base64-encoded in URL-safe form
 * without padding or line breaks, and the results are joined with dots: core first, then disclosed
 * vendors, allowed vendors and publisher data, skipping null ones. TcStringDecoder uses the same
 * flags and tells later segments apart by type, not by their order.
 */
package consent.tcstring

import android.util.Base64

internal class TcStringEncoder {
    private fun encodeBase64(bytes: ByteArray) : String{
        return Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
    }

    fun encode(tcStringData: TcStringData) : String{
        val core = encodeBase64(tcStringData.coreSegment.toByteArray())
        val separator = "."
        val builder = StringBuilder(core)
        if(tcStringData.disclosedVendors != null){
            val s = encodeBase64(tcStringData.disclosedVendors.toByteArray())
            builder.append(separator).append(s)
        }
        if(tcStringData.allowedVendors != null){
            val s = encodeBase64(tcStringData.allowedVendors.toByteArray())
            builder.append(separator).append(s)
        }
        if(tcStringData.publisherTc != null){
            val s = encodeBase64(tcStringData.publisherTc.toByteArray())
            builder.append(separator).append(s)
        }
        return builder.toString()
    }
}
