package reflection

/**
 * Represents a property with one receiver. It can be read by calling `get` or `invoke`
 * with the receiver.
 *
 * @param T the type of the receiver of this property
 * @param V the return type of this property
 */
interface Property1<T, out V> :
    VariableLike<V>,
    (T) -> V {
    /**
     * Returns the value of this property for the given [receiver].
     */
    fun get(receiver: T): V

    /**
     * Returns the delegate of this property for the given [receiver].
     */
    fun getDelegate(receiver: T): Any?

    /**
     * Returns an [Accessor] object that represents a getter of this property.
     */
    val getter: Accessor<T, V>

    /**
     * Represents a getter of this property, see documentation on [VariableLike.Accessor].
     */
    interface Accessor<T, out V> :
        VariableLike.Accessor<V>,
        (T) -> V
}
