/*
 * Runs at app start through AndroidX Startup and hands the application context to AppContext before
 * other code needs it.
 */
package dalvatia.network.android

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import app.weather.AppContext

/**
 * Initializer that takes the application context and hands it, together with the application,
 * to [AppContext]
 */
class ContextInitializer : Initializer<Context> {
    override fun create(context: Context): Context {
        return context.applicationContext.also {
            AppContext.apply {
                setContext(it)
                // The cast throws ClassCastException if the application context is not an
                // Application.
                setApplication(it as Application)
            }
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
