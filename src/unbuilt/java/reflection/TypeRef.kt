package reflection

/**
 * Represents a type, with its classifier and type arguments.
 */
interface TypeRef :
    Annotated {
    /**
     * `true` if this type is marked nullable, `false` otherwise.
     */
    val isMarkedNullable: Boolean

    /**
     * The classifier of this type.
     */
    val classifier: Classifier?

    /**
     * The arguments of this type.
     */
    val arguments: List<TypeProjection>
}
