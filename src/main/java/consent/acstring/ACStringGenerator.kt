/*
 * Builds the additional consent string: the specification version, a tilde, then the given vendor
 * ids joined with dots. For example, {3, 7} yields "1~3.7", and a null or empty set yields "1~".
 */
package consent.acstring

/**
 * Additional consent string generator
 *
 */
class ACStringGenerator {

    private suspend fun generateEmptyAcString() = StringBuilder().apply {
//         Append required version
        append(ATPConsent.ACSTRING_SPECIFICATION_VERSION_NUMBER)
//         Append tilda separator
        append(ATPConsent.ACSTRING_SEPARATOR_SYMBOL)
    }

    suspend fun generateAcString(allowedAtpVendorList: Set<Int>?): String {
        if (allowedAtpVendorList.isNullOrEmpty()) {
            return generateEmptyAcString().toString()
        }

        val acStringBuilder = generateEmptyAcString()
        allowedAtpVendorList.forEach { id ->
            acStringBuilder
                .append(id)
                .append(ATPConsent.ACSTRING_DOT_SEPARATOR_SYMBOL)
        }
        // Removes the dot left after the last id. The set is non-empty here, so at least one dot
        // was appended.
        acStringBuilder.setLength(
            acStringBuilder.length - ATPConsent.ACSTRING_DOT_SEPARATOR_SYMBOL.length
        )
        return acStringBuilder.toString()
    }

}
