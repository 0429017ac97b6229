/*
 * Returns the Random that this instance's own RandomStorage yields on each call.
 */
package app.random

import java.util.Random

internal class PerThreadRandom : RandomProvider() {

    private val implStorage: RandomStorage = RandomStorage()

    override fun current(): Random {
        return implStorage.get()
    }
}
