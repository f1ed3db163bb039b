/*
 * Robolectric tests for the "native_notifications" channel. Notification permission is granted
 * before each launch, and message sends showMessage for one chat with optional extra arguments.
 * The tests read back the posted notifications, their MessagingStyle and the per-chat history
 * stored in the "notification_message_history" prefs. They cover channels, message history and
 * avatars, invitations, the call flow with and without overlay permission, cancelling, launch
 * extras and forwarding of notification taps to Dart.
 */
package com.pelvovio.messenger

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * History is stored per chat under the chat's jid, as a JSON array of message objects.
     */
    private val history = app.getSharedPreferences("notification_message_history", Context.MODE_PRIVATE)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // Granting before launch lets showMessage post; a later test revokes the permission on its
        // own.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        controller = launchApp()
        activity = controller.get()
    }

    private fun send(method: String, arguments: Map<String, Any?>? = null) =
        activity.call("native_notifications", method, arguments)

    /**
     * In extra, later keys win, so extra can replace the jid, title or body.
     */
    private fun message(body: String, extra: Map<String, Any?> = emptyMap()) =
        send("showMessage", mapOf("jid" to "ann@x", "title" to "Ann", "body" to body) + extra)

    private fun posted(tag: String?, id: Int): Notification? = shadowOf(manager).getNotification(tag, id)

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    /**
     * The image is a blank square PNG; the zero-byte padding after it raises the encoded size
     * without changing the pixels.
     */
    private fun png(size: Int, padding: Int = 0): String {
        val bytes = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", bytes)
        return Base64.encodeToString(bytes.toByteArray() + ByteArray(padding), Base64.DEFAULT)
    }

    @Test
    fun initializeCreatesTheChannels() {
        assertTrue(send("initialize").done)

        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("messages").importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("calls").importance)
        val silent = manager.getNotificationChannel("messages_silent")
        assertNull(silent.sound)
        assertFalse(silent.shouldVibrate())
    }

    @Test
    fun showMessagePostsOneNotificationPerChat() {
        message("hi")
        // Both messages share the tag "ann@x" and id 1, so the second updates the same
        // notification. Each message's person is expected to be the title "Ann", not the given
        // sender.
        message("there", mapOf("sender" to "Someone"))

        val notification = posted("ann@x", 1)!!
        assertEquals("messages", notification.channelId)
        assertEquals("there", notification.text(Notification.EXTRA_TEXT))
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!
        assertEquals(listOf("hi", "there"), style.messages.map { it.text.toString() })
        assertEquals(listOf("Ann", "Ann"), style.messages.map { it.person!!.name.toString() })
        assertEquals(1, manager.activeNotifications.size)
    }

    @Test
    fun historyKeepsTheLastTenRelabelledAndHideTextDropsIt() {
        (0 until 12).forEach { message("m$it", mapOf("sender" to "s$it")) }

        val kept = JSONArray(history.getString("ann@x", null))
        // Twelve messages are sent and ten are kept, so the oldest kept one is m2; every kept
        // sender is relabelled to the title.
        assertEquals(10, kept.length())
        assertEquals("m2", kept.getJSONObject(0).getString("body"))
        assertTrue((0 until 10).all { kept.getJSONObject(it).getString("sender") == "Ann" })

        message("secret", mapOf("hideText" to true))
        // After a hidden-text message, the history is expected to hold a single entry.
        assertEquals(1, JSONArray(history.getString("ann@x", null)).length())
    }

    @Test
    fun muteSoundPicksTheSilentChannel() {
        message("hi", mapOf("muteSound" to true))

        assertEquals("messages_silent", posted("ann@x", 1)!!.channelId)
    }

    @Test
    fun avatarIsScaledTo128AndDroppedOverTheSizeLimit() {
        fun avatar() = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted("ann@x", 1)!!)!!
            .messages.last().person!!.icon?.toIcon(null)?.bitmap
        message("hi", mapOf("avatar" to png(200)))
        // A 200-pixel avatar is expected at 128x128, and a 100-pixel one unscaled.
        assertEquals(128 to 128, avatar()!!.width to avatar()!!.height)
        message("hi", mapOf("avatar" to png(100)))
        assertEquals(100, avatar()!!.width)
        // 512,000 bytes of padding push the avatar past the size limit, so the message has no
        // icon.
        message("hi", mapOf("avatar" to png(100, padding = 512_000)))
        assertNull(avatar())
    }

    @Test
    fun xiaomiGetsBigTextWithSenderLines() {
        // With this manufacturer set, group messages are expected as big text with one "sender:
        // body" line each.
        ShadowBuild.setManufacturer("Xiaomi")
        message("hi", mapOf("isGroup" to true, "sender" to "Bob", "avatar" to png(100)))
        message("yo", mapOf("isGroup" to true, "sender" to "Carol"))

        assertEquals("Bob: hi\nCarol: yo", posted("ann@x", 1)!!.text(Notification.EXTRA_BIG_TEXT))
    }

    @Test
    fun nothingIsPostedWithoutPermissionOrJid() {
        send("showMessage", mapOf("title" to "Ann", "body" to "hi"))
        assertEquals(0, manager.activeNotifications.size)

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val reply = message("hi")
        // Without permission the reply still succeeds with no error, but nothing is posted.
        assertTrue(reply.done && reply.errorCode == null)
        assertEquals(0, manager.activeNotifications.size)
    }

    @Test
    fun showInvitationIsTaggedAndHidesItsText() {
        send("showInvitation", mapOf("invitationId" to "inv1", "roomName" to "Room", "inviterName" to "Bob"))
        // Invitations are posted under the tag "invitation" with the hash code of the invitation
        // id as the notification id.
        assertEquals("Bob invited you to Room", posted("invitation", "inv1".hashCode())!!.text(Notification.EXTRA_TEXT))

        send("showInvitation", mapOf("invitationId" to "inv1", "hideText" to true))
        assertEquals("New group invitation", posted("invitation", "inv1".hashCode())!!.text(Notification.EXTRA_TEXT))
    }

    @Test
    fun showCallWithoutOverlayPermissionPostsTheFullScreenNotification() {
        // Overlay permission is off by default, so the call is expected as a notification with tag
        // null and id 0.
        val reply = send("showCall", mapOf("caller" to "Bob", "timeoutMs" to 0))

        assertTrue(reply.done)
        val notification = posted(null, 0)!!
        assertEquals("calls", notification.channelId)
        assertEquals("At: Bob", notification.text(Notification.EXTRA_TEXT))
        // A timeoutMs of 0 is expected to give a timeoutAfter of 1 ms.
        assertEquals(1L, notification.timeoutAfter)
        assertNotNull(notification.fullScreenIntent)
    }

    @Test
    fun showCallWithOverlayPermissionStartsTheCallScreenAndChecksAfterTwoSeconds() {
        ShadowSettings.setCanDrawOverlays(true)
        val reply = send("showCall", mapOf("caller" to "Bob", "timeoutMs" to 30_000))

        val started = shadowOf(app).nextStartedActivity
        assertTrue(started.getBooleanExtra("incoming_call_full_screen", false))
        assertEquals("Bob", started.getStringExtra("incoming_call_caller"))
        // The reply stays open for two seconds; with no ready signal by then, the notification is
        // posted anyway.
        assertFalse(reply.done)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(reply.done)
        assertNotNull(posted(null, 0))

        send("cancelCall")
        val shown = send("showCall", mapOf("caller" to "Bob"))
        // The started intent is delivered to the activity, and callScreenReady within the two
        // seconds is expected to keep the notification from being posted.
        controller.newIntent(shadowOf(app).nextStartedActivity)
        send("callScreenReady")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(shown.done)
        assertNull(posted(null, 0))
    }

    @Test
    fun callScreenReadyAndFinishCallPresentation() {
        activity = launchApp(mapOf("incoming_call_full_screen" to true, "incoming_call_caller" to "Bob")).get()
        val overlayTag = "incoming_call_waiting_overlay"

        send("callScreenReady")
        assertTrue(activity.intent.getBooleanExtra("incoming_call_screen_ready", false))
        assertNull(activity.window.decorView.findViewWithTag(overlayTag))

        // The keyguard is locked before finishCallPresentation, which is then expected to clear
        // the call extras and the keep-on flag and move the task back.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        send("finishCallPresentation")
        assertFalse(activity.intent.hasExtra("incoming_call_full_screen"))
        assertFalse(activity.intent.hasExtra("incoming_call_screen_ready"))
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun cancelCallsRemoveNotificationsAndHistory() {
        message("hi")
        send("showMessage", mapOf("jid" to "bob@x", "body" to "yo"))
        send("showCall", mapOf("caller" to "Bob"))
        // Reposting the call notification under id 1001 with a null tag gives cancelSipStatus
        // something to remove.
        manager.notify(1001, posted(null, 0))

        send("cancelMessage", mapOf("jid" to "ann@x"))
        assertNull(posted("ann@x", 1))
        assertFalse(history.contains("ann@x"))
        send("cancelCall")
        assertNull(posted(null, 0))
        send("cancelSipStatus")
        assertNull(posted(null, 1001))
        send("cancelAll")
        assertEquals(0, manager.activeNotifications.size)
        // cancelAll is expected to clear both the posted notifications and all stored history.
        assertTrue(history.all.isEmpty())
    }

    @Test
    fun launchExtrasAreReadOnce() {
        activity = launchApp(mapOf("notification_chat_jid" to "ann@x", "notification_invitation_id" to "inv1")).get()

        assertEquals("ann@x", send("getLaunchChat").value)
        // Each launch extra is handed out once; a second read returns null.
        assertNull(send("getLaunchChat").value)
        assertEquals("inv1", send("getLaunchInvitation").value)
        assertNull(send("getLaunchInvitation").value)
    }

    @Test
    fun tapsAreForwardedToDartInvitationFirst() {
        controller.newIntent(Intent().putExtras(mapOf("notification_chat_jid" to "ann@x", "notification_invitation_id" to "inv1")))
        controller.newIntent(Intent().putExtra("notification_chat_jid", "bob@x"))
        controller.newIntent(Intent().putExtra("other", "x"))

        // The intent carrying both extras yields only invitationTap, and the intent with neither
        // yields nothing, so two calls reach Dart.
        assertEquals(listOf("invitationTap" to "inv1", "chatTap" to "bob@x"), activity.dart.invokedOnDart.map { it.method to it.arguments })
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertTrue(send("nope").notImplemented)
    }
}
