package com.jaldavia.app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Background location updates: once the permission is granted, listens to the passive provider
 * (fixes that other apps request, no extra power) and keeps the newest fix for background work.
 * Registering again does nothing.
 */
class LocationUpdateService private constructor() : LocationListener {

    override fun onLocationChanged(location: Location) {
        lastLocation = location
    }

    companion object {
        private var instance: LocationUpdateService? = null

        @JvmStatic
        var lastLocation: Location? = null
            private set

        @SuppressLint("MissingPermission")
        fun register(context: Context) {
            if (instance != null) return
            val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.allProviders.contains(LocationManager.PASSIVE_PROVIDER)) return
            val service = LocationUpdateService()
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 15 * 60_000L, 500f, service, Looper.getMainLooper())
            instance = service
        }
    }
}
