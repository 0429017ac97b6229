package reflection

/**
 * Represents a function.
 *
 * @param R return type of this function.
 */
interface Routine<out R> : Invocable<R>, Function<R> {
    /**
     * `true` if this function is `suspend`, `false` otherwise.
     */
    override val isSuspend: Boolean

    /**
     * `true` if this function is an operator function, `false` otherwise.
     */
    val isOperator: Boolean

    /**
     * `true` if this function is a `infix` function, `false` otherwise.
     */
    val isInfix: Boolean

    /**
     * `true` if this function is a `inline` function, `false` otherwise.
     */
    val isInline: Boolean

    /**
     * `true` if this function is `external`, `false` otherwise.
     */
    val isExternal: Boolean
}
