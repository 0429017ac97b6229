/* Holds the application and its context for code that has no context of its own; set at app start. */
package app.weather

import android.app.Application
import android.content.Context

class AppContext {
    companion object {
        private var appContext: Context? = null
        private var app: Application? = null

        @JvmStatic
        val context: Context
            get() = appContext!!

        @JvmStatic
        val application: Application
            get() = app!!

        fun init(application: Application) {
            setApplication(application)
            setContext(application.applicationContext)
        }

        fun setContext(context: Context) {
            appContext = context
        }

        fun setApplication(application: Application) {
            app = application
        }
    }
}
