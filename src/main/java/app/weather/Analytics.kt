/*
 * Stand-in for the analytics SDK (not served): keeps the screens the app reports, in order, and
 * logs them; sends nothing anywhere. One object for every screen-tracking name the code uses.
 */
package app.weather

import android.app.Activity
import android.content.Context
import android.util.Log

object Analytics {
    private var started = false
    val screens: MutableList<String> = ArrayList()

    fun init(context: Context) {
        started = true
    }

    fun trackScreen(name: String?) {
        if (name != null) trackScreen(name, name)
    }

    fun trackScreen(name: String, path: String) {
        if (!started) return
        screens.add(path)
        Log.d("Analytics", "screen $name ($path)")
    }

    fun logScreen(activity: Activity, name: String?) {
        if (name != null) trackScreen(name, activity.javaClass.simpleName + "/" + name)
    }
}
