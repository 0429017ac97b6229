package reflection

/**
 * Represents a mutable variant of [Property1].
 */
interface Property1Var<T, V> : Property1<T, V>, VariableLike<V>
