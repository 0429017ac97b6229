/*
 * The app start's hook for androidx.startup. The initializers themselves (the app context, the
 * process lifecycle that tells the app whether it is in the foreground) run from the manifest's
 * InitializationProvider before Application.onCreate, and androidx refuses to start the process
 * lifecycle any other way, so nothing is left to run here.
 */
package startup

import android.app.Application

object Startup {
    @JvmStatic
    fun init(application: Application) {
    }
}
