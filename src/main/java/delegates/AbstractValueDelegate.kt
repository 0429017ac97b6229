/*
 * Holds a value given at construction and returns it on every read of the delegated property,
 * ignoring the owner and the property.
 */
package delegates

import kotlin.reflect.KProperty

abstract class AbstractValueDelegate<V>(initialValue: V) : ValueDelegate<Any?, V> {
    private var value: V = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }
}
