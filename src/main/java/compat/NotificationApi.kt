/*
 * Creates the app's three notification channels and builds call notifications on the "calls"
 * channel. Each channel gets its description, badge, vibration and sound from separate helpers
 * that act on an already built NotificationChannel. prepareChannel throws below API 26, so it
 * belongs before any channel is constructed, since older platforms lack NotificationChannel.
 */
package compat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * The notification channels of the app ("messages", "messages_silent", "calls") and the call
 * notification builder. Channels exist from API 26 on: prepareChannel fails below that.
 */
object NotificationApi {
    fun prepareChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Throwing here stops callers before they reach NotificationChannel, which older
            // platforms do not have.
            throw UnsupportedOperationException("Notification channels need API 26")
        }
    }

    fun messagesChannel() = NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_HIGH)

    fun silentMessagesChannel() =
        NotificationChannel("messages_silent", "Silent messages", NotificationManager.IMPORTANCE_DEFAULT)

    fun callsChannel() = NotificationChannel("calls", "Calls", NotificationManager.IMPORTANCE_HIGH)

    fun configureMessagesChannel(channel: NotificationChannel) {
        channel.description = "New chat messages"
        channel.setShowBadge(true)
    }

    fun configureSilentChannel(channel: NotificationChannel) {
        channel.description = "New chat messages without sound"
    }

    fun configureCallsChannel(channel: NotificationChannel) {
        channel.description = "Incoming calls"
    }

    fun enableChannelVibration(channel: NotificationChannel) = channel.enableVibration(true)

    fun disableChannelVibration(channel: NotificationChannel) = channel.enableVibration(false)

    /**
     * A null sound with null audio attributes makes the channel silent; vibration is set apart by
     * the two helpers above.
     */
    fun disableChannelSound(channel: NotificationChannel) = channel.setSound(null, null)

    fun callNotificationBuilder(context: Context) = NotificationCompat.Builder(context, "calls")

    /**
     * Returns the builder passed in so calls can chain; the platform cancels the notification once
     * durationMs has passed.
     */
    fun setTimeoutAfter(builder: NotificationCompat.Builder, durationMs: Long): NotificationCompat.Builder =
        builder.setTimeoutAfter(durationMs)
}
