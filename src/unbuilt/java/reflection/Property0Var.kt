package reflection

/**
 * Represents a mutable variant of [Property0].
 */
interface Property0Var<V> : Property0<V>, VariableLike<V>
