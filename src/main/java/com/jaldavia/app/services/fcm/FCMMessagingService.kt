package com.jaldavia.app.services.fcm

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives push messages (shown by PushNotificationsService) and keeps this device's push token,
 * which is also its device id towards the notification API.
 */
class FCMMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        saveToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        PushNotificationsService.show(this, message.data)
    }

    companion object {
        private const val PREFS = "push"
        private const val KEY_TOKEN = "token"

        /** Fetches the push token and stores it. */
        @JvmStatic
        fun register(context: Context) {
            val appContext = context.applicationContext
            FirebaseMessaging.getInstance().token.addOnSuccessListener { saveToken(appContext, it) }
        }

        @JvmStatic
        fun getToken(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

        private fun saveToken(context: Context, token: String) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
        }
    }
}
