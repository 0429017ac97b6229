package com.jaldavia.app.location.notificationwork

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.weather.LocationPreferences
import com.jaldavia.app.services.fcm.FCMMessagingService
import dalvatia.network.notifications.NotificationsApi
import dalvatia.network.notifications.UpdateDynamicLocationRequestBody
import java.io.IOException

/**
 * The periodic "locationUpdates" work: sends the saved location to the notification API, so
 * alerts that follow the user are about where the user is. Without a push token or a saved
 * location there is nothing to send; a failed call is retried.
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val deviceId = FCMMessagingService.getToken(applicationContext) ?: return Result.success()
        val location = LocationPreferences.loadSavedLocation(applicationContext) ?: return Result.success()
        return try {
            val response = NotificationsApi.create()
                .updateDynamicLocation(deviceId, UpdateDynamicLocationRequestBody(location.latitude, location.longitude))
                .execute()
            if (response.isSuccessful) Result.success() else Result.retry()
        } catch (e: IOException) {
            Result.retry()
        }
    }
}
