/*
 * Builds and posts a local notification that opens MainActivity when tapped. showNotification
 * first ensures the channel exists, then posts to the id "package name-app name", the same id
 * createNotificationChannel derives from its name argument. Both must stay in step, or on Android
 * 8+ the notification targets a channel that does not exist.
 */
package com.evvivan.vika.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.evvivan.vika.Activities.MainActivity
import com.evvivan.vika.R

fun showNotification(title: String, body: String, context: Context) {

    // Create an explicit intent for an Activity in your app
    val intent = Intent(context, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // FLAG_ONE_SHOT lets this pending intent be sent only once.
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

    // Create the notification channel
    val name = context.getString(R.string.app_name)
    val description = "App notification channel."
    createNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT, false, name, description)

    // Build notification
    val builder = NotificationCompat.Builder(context, context.packageName + "-" + context.getString(R.string.app_name))
    builder.setSmallIcon(R.drawable.ic_vika_logo)
    builder.color = Color.TRANSPARENT
    builder.setContentTitle(title)
    builder.setContentText(body)
    builder.setContentIntent(pendingIntent)
    builder.priority = NotificationCompat.PRIORITY_DEFAULT
    builder.setAutoCancel(true)

    // Show notification
    val notificationManager = NotificationManagerCompat.from(context)
    // The fixed id 1001 makes each new notification replace the previous one instead of stacking.
    notificationManager.notify(1001, builder.build())
}

fun createNotificationChannel(context: Context, importance: Int, showBadge: Boolean, name: String, description: String) {

    // Notification channels exist on Android 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // Ids
        val channelId = context.packageName + "-" + name

        // Channel behavior
        val channel = NotificationChannel(channelId, name, importance)
        channel.description = description
        channel.setShowBadge(showBadge)
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        // Re-creating an existing channel id is allowed on every call. It updates the name and
        // description, but keeps the importance set at first creation.
        notificationManager.createNotificationChannel(channel)
    }
}
