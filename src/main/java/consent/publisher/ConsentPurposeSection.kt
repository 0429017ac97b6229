/*
 * Publisher TC segment as read-only id sets, plus its encoded bytes.
 */
package consent.publisher

/** The publisher TC segment. */
interface ConsentPurposeSection {
    val purposeConsents: Set<Int>
    val purposeLegInts: Set<Int>
    val customPurposeConsents: Set<Int>
    val customPurposeLegInts: Set<Int>
    fun toByteArray(): ByteArray
}
