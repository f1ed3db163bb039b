/*
 * Connects a Flutter method channel to Android notifications and to a flow that launches an
 * incoming-call screen. Dart calls arrive in onMethodCall, which passes them to builders for chat
 * messages, group invitations and calls; each reply goes back through MethodChannel.Result, and
 * any exception becomes a "notification_error" reply. A tap on a notification comes back as extras
 * on the launch intent: onNewIntent forwards them to Dart as "chatTap" or "invitationTap", and a
 * cold start reads them with getLaunchChat or getLaunchInvitation. Message history for each chat
 * is kept in the "notification_message_history" preferences, keyed by jid, so the cancel calls
 * clear it together with the notifications.
 */
package belnono

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import compat.NotificationApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONArray
import org.json.JSONObject

/**
 * Native notification backend exposed on the `native_notifications` method channel.
 */
class BelnoNoPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.NewIntentListener {
    /**
     * Holds the application context from onAttachedToEngine, so no method call can run before the
     * plugin is attached to an engine.
     */
    private lateinit var context: Context

    private lateinit var channel: MethodChannel

    /**
     * The binding is kept so the new-intent listener can be removed on detach. Between detach and
     * reattach both fields are null, and every activity-dependent branch then does nothing through
     * safe calls.
     */
    private var activityBinding: ActivityPluginBinding? = null
    private var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native_notifications")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = channel.setMethodCallHandler(null)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        activity = binding.activity
        binding.addOnNewIntentListener(this)
    }

    /**
     * Reattaching reuses the normal attach path, and detaching for a config change runs the full
     * detach, so only one listener is registered at a time.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
        activity = null
    }

    /**
     * Every branch answers through result except showCall, which answers itself, sometimes two
     * seconds later. Any exception thrown while handling a call is turned into a single error
     * reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = try {
        when (call.method) {
            "initialize" -> {
                createChannels()
                result.success(null)
            }
            "showMessage" -> {
                showMessage(call)
                result.success(null)
            }
            "showInvitation" -> {
                showInvitation(call)
                result.success(null)
            }
            "showCall" -> {
                // The result object is passed along instead of being answered here, because the
                // direct-launch path replies only after its delayed check.
                showCall(
                    caller = call.argument<String>("caller").orEmpty(),
                    timeoutMs = call.argument<Number>("timeoutMs")?.toLong(),
                    result = result,
                )
            }
            "callScreenReady" -> {
                // Sets the flag that the delayed check in showCall looks for, so the call screen
                // counts as shown.
                activity?.intent?.putExtra("incoming_call_screen_ready", true)
                removeCallOverlay()
                result.success(null)
            }
            "cancelMessage" -> {
                call.argument<String>("jid")?.let {
                    // The jid tag with id 1 matches the notify call in showMessage. Removing the
                    // stored history makes the next message for this chat start a fresh list.
                    getNotificationManager().cancel(it, 1)
                    context.getSharedPreferences("notification_message_history", Context.MODE_PRIVATE).edit().remove(it).apply()
                }
                result.success(null)
            }
            "cancelCall" -> {
                // Id 0 with no tag matches the notification posted by showIncomingCall.
                getNotificationManager().cancel(0)
                result.success(null)
            }
            "cancelSipStatus" -> {
                getNotificationManager().cancel(1001)
                result.success(null)
            }
            "cancelAll" -> {
                getNotificationManager().cancelAll()
                // Clearing the preferences drops the stored history of every chat, not only the
                // one on screen.
                context.getSharedPreferences("notification_message_history", Context.MODE_PRIVATE).edit().clear().apply()
                result.success(null)
            }
            "getLaunchChat" -> {
                // Each extra is read and then removed, so a launch target is reported once and
                // later calls return null.
                val jid = activity?.intent?.getStringExtra("notification_chat_jid")
                activity?.intent?.removeExtra("notification_chat_jid")
                result.success(jid)
            }
            "getLaunchInvitation" -> {
                // Works the same way as getLaunchChat, using the invitation extra.
                val id = activity?.intent?.getStringExtra("notification_invitation_id")
                activity?.intent?.removeExtra("notification_invitation_id")
                result.success(id)
            }
            "finishCallPresentation" -> {
                removeCallOverlay()
                activity?.let { currentActivity ->
                    val dismissAfterUnlock = currentActivity.intent?.getBooleanExtra("incoming_call_full_screen", false) == true
                    currentActivity.intent?.removeExtra("incoming_call_full_screen")
                    currentActivity.intent?.removeExtra("incoming_call_screen_ready")
                    // setShowWhenLocked and setTurnScreenOn exist only from API 27. The window
                    // flags are cleared on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        currentActivity.setShowWhenLocked(false)
                        currentActivity.setTurnScreenOn(false)
                    }
                    currentActivity.window.clearFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                    val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    // A call screen launched full screen over a device that is still locked sends
                    // its task to the back, which returns the user to the lock screen.
                    if (dismissAfterUnlock && keyguardManager.isKeyguardLocked) {
                        currentActivity.moveTaskToBack(true)
                    }
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    } catch (error: Exception) {
        result.error("notification_error", error.message, null)
    }

    /**
     * The invitation extra is checked before the chat extra. setIntent makes later getLaunch*
     * calls see these extras, and returning false leaves intents that carry neither extra to other
     * listeners.
     */
    override fun onNewIntent(intent: Intent): Boolean {
        val invId = intent.getStringExtra("notification_invitation_id")
        if (invId != null) {
            activity?.setIntent(intent)
            channel.invokeMethod("invitationTap", invId, null)
            return true
        }
        val jid = intent.getStringExtra("notification_chat_jid") ?: return false
        activity?.setIntent(intent)
        channel.invokeMethod("chatTap", jid, null)
        return true
    }

    /**
     * Before API 33 no runtime permission is needed to post, so this is always true there.
     */
    private fun canPostNotifications() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs before every notification is shown, so channel settings are rebuilt each time. A sound
     * is attached only when the raw resource exists.
     */
    private fun createChannels() {
        // Message channels with and without sound, plus the incoming call channel.
        NotificationApi.prepareChannel()
        val messagesChannel = NotificationApi.messagesChannel().apply {
            NotificationApi.configureMessagesChannel(this)
            NotificationApi.enableChannelVibration(this)
            // Android reads the pattern as alternating off and on times: wait 0 ms, vibrate 120
            // ms, pause 80 ms, vibrate 120 ms.
            vibrationPattern = longArrayOf(0, 120, 80, 120)
            // Bundled notification sound, if the app ships one.
            getSoundUri("notification")?.let {
                setSound(it, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            }
        }
        NotificationApi.prepareChannel()
        val silentChannel = NotificationApi.silentMessagesChannel().apply {
            NotificationApi.configureSilentChannel(this)
            NotificationApi.disableChannelSound(this)
            NotificationApi.disableChannelVibration(this)
        }
        NotificationApi.prepareChannel()
        val callsChannel = NotificationApi.callsChannel().apply {
            NotificationApi.configureCallsChannel(this)
            NotificationApi.enableChannelVibration(this)
            // Same format with a longer rhythm: vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            // Bundled call ringtone, if the app ships one.
            getSoundUri("incoming_call")?.let {
                setSound(it, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
            }
        }

        // All three channels are registered in a single call.
        getNotificationManager().createNotificationChannels(
            listOf(messagesChannel, silentChannel, callsChannel),
        )
    }


    private fun getNotificationManager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns without posting when permission is missing or no jid is given. The fallbacks chain
     * together: title defaults to the jid, and sender defaults to title.
     */
    private fun showMessage(call: MethodCall) {
        if (!canPostNotifications()) return
        createChannels()
        val jid = call.argument<String>("jid") ?: return
        val title = call.argument<String>("title") ?: jid
        val sender = call.argument<String>("sender") ?: title
        val body = call.argument<String>("body") ?: "New message"
        val isGroup = call.argument<Boolean>("isGroup") ?: false
        val contentHidden = call.argument<Boolean>("hideText") ?: false
        val silent = call.argument<Boolean>("muteSound") ?: false

        // Decode avatar once for reuse.
        val avatarLarge: Bitmap? = call.argument<String>("avatar")
            ?.takeIf { it.isNotEmpty() }
            ?.let { raw ->
                try {
                    // The 512,000 limit applies to the decoded bytes. Larger data, an undecodable
                    // image or any exception gives no avatar, and a bitmap larger than 128 on
                    // either side is forced to exactly 128×128.
                    val bytes = Base64.decode(raw, Base64.DEFAULT)
                    if (bytes.size > 512_000) return@let null
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { bmp ->
                        if (bmp.width > 128 || bmp.height > 128) {
                            Bitmap.createScaledBitmap(bmp, 128, 128, true)
                        } else {
                            bmp
                        }
                    }
                } catch (_: Exception) {
                    null
                }
            }

        // With hidden text, earlier history is discarded; the last 10 messages are kept per chat.
        val historyPrefs = context.getSharedPreferences("notification_message_history", Context.MODE_PRIVATE)
        // Stored JSON that cannot be parsed falls back to an empty list, which drops the history
        // instead of failing the call.
        val storedMessages = try {
            if (contentHidden) JSONArray() else JSONArray(historyPrefs.getString(jid, "[]"))
        } catch (_: Exception) {
            JSONArray()
        }
        storedMessages.put(JSONObject().put("body", body).put("sender", sender).put("time", System.currentTimeMillis()))
        val limitedArray = JSONArray()
        // The loop starts at length minus 10, clamped to 0. With 12 stored entries it copies
        // indices 2 to 11; with 3 entries it copies all of them.
        for (i in maxOf(0, storedMessages.length() - 10) until storedMessages.length()) {
            val item = storedMessages.getJSONObject(i)
            // In one-to-one chats every kept entry is relabelled with the current title, and that
            // label is written back to storage.
            if (!isGroup) item.put("sender", title)
            limitedArray.put(item)
        }
        historyPrefs.edit().putString(jid, limitedArray.toString()).apply()

        val largeIcon = avatarLarge?.let { IconCompat.createWithBitmap(it) }
        // The user's own Person is named "You" and has no icon.
        val myPerson = Person.Builder().setName("You")
            .setIcon(null)
            .build()
        val chatMessagesStyle = NotificationCompat.MessagingStyle(myPerson).setConversationTitle(title).setGroupConversation(isGroup)

        // Build a BigTextStyle fallback body containing all stored messages
        val bodyBuilder = StringBuilder()
        for (i in 0 until limitedArray.length()) {
            val msgObj = limitedArray.getJSONObject(i)
            val msgSender = msgObj.optString("sender", sender)
            // Every message Person uses the same avatar icon, whoever the sender is.
            val msgPerson = Person.Builder().setName(msgSender).setIcon(largeIcon).build()
            val msgBody = msgObj.optString("body", body)
            // An entry with no time gets 0.
            val msgTime = msgObj.optLong("time")
            chatMessagesStyle.addMessage(NotificationCompat.MessagingStyle.Message(msgBody, msgTime, msgPerson))
            // Entries are separated by newlines, and in group chats each line starts with "sender:
            // ".
            if (bodyBuilder.isNotEmpty()) bodyBuilder.append('\n')
            if (isGroup) {
                bodyBuilder.append(msgObj.optString("sender", sender)).append(": ")
            }
            bodyBuilder.append(msgBody)
        }

        // On Xiaomi devices the notification uses BigTextStyle with the avatar as the large icon.
        // On all other devices it uses MessagingStyle, which carries the avatar through each
        // Person.
        val isXiaomi = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
        // muteSound selects the "messages_silent" channel id instead of "messages".
        val channelId = if (silent) "messages_silent" else "messages"
        val notificationBuilder = NotificationCompat.Builder(context, channelId).also {
            it.setSmallIcon(context.applicationInfo.icon)
            it.setContentTitle(title)
            it.setContentText(body)
            it.setCategory(NotificationCompat.CATEGORY_MESSAGE)
            it.setGroup("messages_group")
            it.setAutoCancel(true)
            // The jid hash is the request code, so each chat gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras. CLEAR_TOP with SINGLE_TOP delivers a tap
            // to a running activity through onNewIntent.
            it.setContentIntent(
                PendingIntent.getActivity(
                    context,
                    jid.hashCode(),
                    context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("notification_chat_jid", jid),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            )
        }

        if (isXiaomi) {
            notificationBuilder.setLargeIcon(avatarLarge)
            notificationBuilder.setStyle(
                NotificationCompat.BigTextStyle().setBigContentTitle(title)
                    .bigText(bodyBuilder.toString())
            )
        } else {
            notificationBuilder.setStyle(chatMessagesStyle)
        }

        // Tag jid with id 1 gives one notification per chat, and each new message replaces it.
        getNotificationManager().notify(jid, 1, notificationBuilder.build())
    }

    private fun showInvitation(call: MethodCall) {
        if (!canPostNotifications()) return
        createChannels()
        val invId = call.argument<String>("invitationId") ?: return
        val roomName = call.argument<String>("roomName") ?: "group"
        val inviterName = call.argument<String>("inviterName") ?: "Someone"
        val contentHidden = call.argument<Boolean>("hideText") ?: false
        val silent = call.argument<Boolean>("muteSound") ?: false
        // When text is hidden, a fixed phrase is shown instead of the inviter and room names.
        val body = if (contentHidden) {
            "New group invitation"
        } else {
            "$inviterName invited you to $roomName"
        }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("notification_invitation_id", invId)
        val pending = PendingIntent.getActivity(
            context, invId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, if (silent) "messages_silent" else "messages").also {
            it.setSmallIcon(context.applicationInfo.icon)
            it.setContentTitle("Group invitation")
            it.setContentText(body)
            it.setStyle(NotificationCompat.BigTextStyle().bigText(body))
            it.setCategory(NotificationCompat.CATEGORY_SOCIAL)
            it.setAutoCancel(true)
            it.setContentIntent(pending)
        }.build()
        // The "invitation" tag keeps these separate from message notifications, and showing the
        // same invitation id again replaces the earlier one.
        getNotificationManager().notify("invitation", invId.hashCode(), notification)
    }

    private fun showCall(caller: String, timeoutMs: Long?, result: MethodChannel.Result) {
        // The nanoTime string links this launch to the delayed check, so an intent left over from
        // an earlier call cannot pass it.
        val wakeId = System.nanoTime().toString()

        // When timeoutMs is null the intent still carries 60,000 ms, but no timeout is set on the
        // notification.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("incoming_call_full_screen", true)
            .putExtra("incoming_call_timeout_ms", timeoutMs ?: 60_000L)
            .putExtra("incoming_call_caller", caller)
            .putExtra("incoming_call_wake_id", wakeId)

        // The screen is started directly only when the overlay permission is granted. Without it,
        // or when the start throws, the code falls through to the notification.
        if (Settings.canDrawOverlays(context)) {
            try {
                context.startActivity(intent)
                // After 2000 ms the current intent must carry the same wake id and the ready flag
                // set by callScreenReady. If Dart has not called callScreenReady within two
                // seconds, the notification is posted as well, and the reply is sent only then.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // Falls back to the notification if the call screen did not come up in time.
                        val currentIntent = activity?.intent
                        val screenShown = currentIntent != null &&
                                currentIntent.getStringExtra("incoming_call_wake_id") == wakeId &&
                                currentIntent.getBooleanExtra("incoming_call_screen_ready", false)
                        if (!screenShown) {
                            showIncomingCall(intent, caller, timeoutMs)
                        }
                        result.success(null)
                    },
                    2000L,
                )
                return
            } catch (error: RuntimeException) {
                Log.w("BelnoNo", "Direct call launch denied", error)
            }
        }

        showIncomingCall(intent, caller, timeoutMs)
        result.success(null)
    }

    private fun showIncomingCall(intent: Intent, caller: String, timeoutMs: Long?) {
        if (!canPostNotifications()) return
        createChannels()
        // The fixed request code 7000 makes every call reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest caller and wake id.
        val callIntent = PendingIntent.getActivity(
            context, 7000, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationApi.callNotificationBuilder(context)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle("Incoming call")
            .setContentText("At: $caller")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(callIntent)
            .setFullScreenIntent(callIntent, true)
        // The timeout is raised to at least 1 ms, so 0 or a negative value becomes 1.
        timeoutMs?.let { timeout -> NotificationApi.setTimeoutAfter(builder, maxOf(1L, timeout)) }
        // Id 0 with no tag is the id that cancelCall removes.
        getNotificationManager().notify(0, builder.build())
    }

    private fun removeCallOverlay() {
        // Does nothing when there is no activity or no view tagged as the waiting overlay.
        val root = activity?.window?.decorView ?: return
        val overlay = root.findViewWithTag<View>("incoming_call_waiting_overlay") ?: return
        (overlay.parent as? ViewGroup)?.removeView(overlay)
    }

    /** Resolves a bundled `res/raw/<name>` URI, or null if the file is missing. */
    private fun getSoundUri(name: String): Uri? {
        // getIdentifier returns 0 for a missing resource, and that is mapped to null. The URI uses
        // the numeric resource id.
        return context.resources.getIdentifier(name, "raw", context.packageName)
            .takeIf { it != 0 }
            ?.let { Uri.parse("android.resource://${context.packageName}/$it") }
    }
}
