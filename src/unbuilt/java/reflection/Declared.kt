package reflection

/**
 * Represents a declaration.
 */
interface Declared<T> : Described, Annotated, Classifier {
    /**
     * String identifying this declaration.
     */
    val signature: String

    /**
     * Part of the declaration contract: equal declarations must return equal hash codes.
     */
    override fun hashCode(): Int
}
