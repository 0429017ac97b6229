/*
 * Abstract int source whose companion is itself a source, forwarding every nextInt read to the
 * platform default.
 */
package app.random

import app.platform.Platform
import java.io.Serializable

abstract class RandomSource {
    abstract val nextInt: Int

    companion object : RandomSource(), Serializable {
        private val shared: RandomSource = Platform.implementations.defaultRandom()

        override val nextInt: Int
            get() = shared.nextInt
    }
}
