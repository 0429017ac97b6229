package consent.acstring

/**
 * The purposes a user must allow before vendors of the additional-consent (ATP) list get consent:
 * storage on the device (1) and those the app itself requires for ads (2, 7, 9, 10).
 */
object AtpRequirements {
    fun ids(): Set<Int> = setOf(1, 2, 7, 9, 10)
}
