/*
 * Read side of a property delegate: the getValue operator lets an implementation back a Kotlin
 * property through the by keyword.
 */
package delegates

import kotlin.reflect.KProperty

interface ValueDelegate<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
