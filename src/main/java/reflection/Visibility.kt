package reflection

/**
 * Possible visibilities in Kotlin.
 */
enum class Visibility {
    /**
     * The declaration is visible everywhere.
     */
    PUBLIC,

    /**
     * The declaration is visible in subclasses.
     */
    PROTECTED,

    /**
     * The declaration is visible in the same module.
     */
    INTERNAL,

    /**
     * The declaration is visible in the same file or class.
     */
    PRIVATE,
}
