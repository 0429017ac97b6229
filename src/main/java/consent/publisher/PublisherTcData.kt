package consent.publisher

/** What the publisher TC segment is built from. */
data class PublisherTcData(
    val consents: Set<Int>,
    val legInts: Set<Int>,
    val numCustomPurposes: Int,
    val customPurposesConsents: Set<Int>,
    val customPurposesLegInts: Set<Int>,
)
