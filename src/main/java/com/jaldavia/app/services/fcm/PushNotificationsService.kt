/*
 * show turns each push message into one notification. It maps the message type to the launch
 * intent's action and copies the text extras. A place or a strike is attached only when both of
 * its coordinates parse as numbers. The notification is posted on the alerts channel under an id
 * taken from the current time. start and show both create that channel. clearNotifications, also
 * reached through onForeground, cancels every notification this app has posted.
 */
package com.jaldavia.app.services.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.jaldavia.app.R
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Flash

/**
 * Shows push messages as notifications that open the app's launcher screen with the alarm action
 * and extras it handles (location, flash_location, url, title, message), and clears them once the
 * app is in front. Message data: type (splash, flash or message), title, message, url, and for a
 * place geoid, name, country, lat, lon; for a lightning strike flash_lat, flash_lon.
 */
object PushNotificationsService {
    private const val CHANNEL_ID = "alerts"

    @JvmStatic
    fun start(context: Context) {
        // Creating an existing channel again keeps the settings the user gave it, so show can
        // safely call createChannel too.
        createChannel(context)
    }

    @JvmStatic
    fun clearNotifications(context: Context) {
        manager(context).cancelAll()
    }

    @JvmStatic
    fun onForeground(context: Context) = clearNotifications(context)

    fun show(context: Context, data: Map<String, String>) {
        // Without a launch intent for this package, the message is dropped and nothing is shown.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // Any other type, a missing one included, becomes the message action.
        intent.action = when (data["type"]) {
            "splash" -> "com.jaldavia.app.SPLASH_ALARM"
            "flash" -> "com.jaldavia.app.FLASH_ALARM"
            else -> "com.jaldavia.app.MESSAGE_ALARM"
        }
        intent.putExtra("title", data["title"]).putExtra("message", data["message"]).putExtra("url", data["url"])
        val lat = data["lat"]?.toDoubleOrNull()
        val lon = data["lon"]?.toDoubleOrNull()
        // Both coordinates must parse as numbers: a lat of "52.1" with no lon attaches no
        // location. A message without geoid yields a place with a null id.
        if (lat != null && lon != null) {
            intent.putExtra("location", JaldaViaLocation(data["geoid"], data["name"], lat, lon, data["country"], null))
        }
        val flashLat = data["flash_lat"]?.toDoubleOrNull()
        val flashLon = data["flash_lon"]?.toDoubleOrNull()
        if (flashLat != null && flashLon != null) {
            intent.putExtra("flash_location", Flash().apply { latitude = flashLat; longitude = flashLon })
        }
        // The time-based id serves as both request code and notification id. Messages a
        // millisecond or more apart thus get separate PendingIntents, so FLAG_UPDATE_CURRENT does
        // not overwrite an earlier one's extras, and separate notifications.
        val id = System.currentTimeMillis().toInt()
        val pendingIntent = PendingIntent.getActivity(context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        createChannel(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(data["title"] ?: context.getString(R.string.app_name))
            .setContentText(data["message"])
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        manager(context).notify(id, notification)
    }

    private fun createChannel(context: Context) {
        // Notification channels exist only from API 26; below that, the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    private fun manager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
