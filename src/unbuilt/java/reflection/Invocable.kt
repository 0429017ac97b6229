package reflection

/**
 * Represents a callable object: either a function, or a property. It has a visibility,
 * can have type parameters, parameters and return type.
 *
 * @param R return type of this instance
 */
interface Invocable<out R> : Annotated {
    /**
     * Name of this callable.
     */
    val name: String

    /**
     * Parameters of this callable.
     */
    val parameters: List<Any?>

    /**
     * The return type of this callable.
     */
    val returnType: TypeRef

    /**
     * Type parameters of this callable.
     */
    val typeParameters: List<Any?>

    /**
     * Visibility of this callable, if any.
     */
    val visibility: Visibility?

    /**
     * `true` if this callable is `final`, `false` otherwise.
     */
    val isFinal: Boolean

    /**
     * `true` if this callable is `open`, `false` otherwise.
     */
    val isOpen: Boolean

    /**
     * `true` if this callable is `abstract`, `false` otherwise.
     */
    val isAbstract: Boolean

    /**
     * `true` if this callable is `suspend`, `false` otherwise.
     */
    val isSuspend: Boolean

    /**
     * Calls this callable with the specified arguments.
     */
    fun call(vararg args: Any?): R

    /**
     * Calls this callable with the arguments from [args], keyed by parameter.
     */
    fun callBy(args: Map<Any?, Any?>): R
}
