package reflection

/**
 * Represents a property that does not have a receiver. It can be read by calling `get` or `invoke`.
 *
 * @param V the return type of this property.
 */
interface Property0<out V> : VariableLike<V>,
    () -> V {
    /**
     * Returns the value of this property.
     */
    fun get(): V

    /**
     * Returns an [Accessor] object that represents a getter of this property.
     */
    val getter: Accessor<V>

    /**
     * Represents a getter of this property, see documentation on [VariableLike.Accessor].
     */
    interface Accessor<out V> : VariableLike.Accessor<V>,
        () -> V
}
