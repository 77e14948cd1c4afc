/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is handed to CloudServices, and
 * an incoming message's notification title and body are shown through showNotification.
 */
package com.evvivan.vika.Notification

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evvivan.vika.Connection.CloudServices

class MessageService : FirebaseMessagingService() {

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        CloudServices.createFirebaseToken(token) // Create a new token
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        // A message lacking a notification payload, title or body fails a !! check, which is
        // caught and logged, so nothing is shown.
        try {
            Log.e("Nota", message!!.notification!!.toString())
            showNotification(message!!.notification!!.title!!, message.notification!!.body!!, applicationContext)
        } catch (e: Exception) {
            Log.e("Errorx", e.message)
        }
    }
}
