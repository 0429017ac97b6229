package consent.core

/** The publisher flags of a consent: purposes (transparency) allowed, legitimate interests allowed. */
class ConsentFlags(private val purposes: Boolean, private val legInts: Boolean) {
    fun isPurposesAllowed(): Boolean = purposes

    fun isLegIntAllowed(): Boolean = legInts
}
