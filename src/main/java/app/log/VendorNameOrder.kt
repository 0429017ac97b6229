package app.log

import com.selmemex.mobilesdk.model.Vendor
import java.util.Locale

class VendorNameOrder {
    companion object : Comparator<Vendor> {
        /**
         * A null or empty name on either side compares equal to anything.
         */
        override fun compare(v1: Vendor, v2: Vendor): Int {
            // Make sure that we do not crash on null values
            if (v1.name.isNullOrEmpty()) {
                return 0;
            }
            if (v2.name.isNullOrEmpty()) {
                return 0;
            }

            // Names that both start with a special char are compared as they are
            val v1Special = !v1.name?.let { Character.isLetterOrDigit(it.first()) }!!
            val v2Special = !v2.name?.let { Character.isLetterOrDigit(it.first()) }!!
            if (v1Special && v2Special) {
                // Case-sensitive, unlike the letter-or-digit case below.
                return v1.name!!.compareTo(v2.name!!)
            }

            // Always cast special chars to be last on sort
            if (!v1.name?.let { Character.isLetterOrDigit(it.first()) }!!) {
                return 1;
            }
            if (!v2.name?.let { Character.isLetterOrDigit(it.first()) }!!) {
                return -1;
            }

            // Both names start with a letter or digit, so they are compared case-insensitively
            // after lowercasing in the default locale.
            return v1.name!!.lowercase(Locale.getDefault()).compareTo(v2.name!!.lowercase(Locale.getDefault()))
        }
    }
}
