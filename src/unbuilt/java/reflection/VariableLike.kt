package reflection

/**
 * Represents a property or variable.
 * Properties without receivers extend [Property0], properties with one receiver extend [Property1].
 *
 * @param V the type of the property value
 */
interface VariableLike<out V>
    : Invocable<V> {
    /**
     * `true` if this property is `const`, `false` otherwise.
     */
    val isConst: Boolean

    /**
     * `true` if this property is `lateinit`, `false` otherwise.
     */
    val isLateinit: Boolean

    /**
     * Represents an accessor of this property.
     *
     * @param V the type of the property value.
     */
    interface Accessor<out V>
        : Routine<V>
}
