package app.consent2

// True when each collection holds at least one element the other one lacks.
internal fun <T> Collection<T>.hasMissingElements(other: Collection<T>): Boolean =
    when (this) {
        // Equal collections return early. For example, [1,2] vs [2,3] gives true and [1,2] vs
        // [1,2,3] gives false.
        other -> false
        else -> {
            val oneHasMissing = any { element -> other.none { it == element } }
            val twoHasMissing = other.toMutableList().apply {
                removeAll(this@hasMissingElements)
            }.isNotEmpty()
            oneHasMissing && twoHasMissing
        }
    }
