/*
 * Holds one TC string as segments: a required core segment plus up to three optional segments,
 * each null when absent.
 */
package consent.tcstring

import consent.core.CoreSegment
import consent.publisher.ConsentPurposeSection
import consent.vendor.OutOfBandTcString

class TcStringData(
    val coreSegment: CoreSegment,
    val allowedVendors: OutOfBandTcString?,
    val disclosedVendors: OutOfBandTcString?,
    val publisherTc: ConsentPurposeSection?,
)
