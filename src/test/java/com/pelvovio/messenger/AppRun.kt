/*
 * Runs the app by hand instead of asserting anything. It launches MainActivity under Robolectric,
 * then reads a calls file in which each line either changes Android state (intent, wait, grant,
 * overlay) or sends a channel call as the Dart side would. Replies are printed as soon as they
 * complete, pending ones at the end, followed by what the app invoked on Dart, the notifications
 * it posted, the activities it started and whether the call overlay is shown.
 */
package com.pelvovio.messenger

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/**
 * The app's start from the README: Android (Robolectric) launches MainActivity, and this class plays
 * the Dart side from a file of calls that a user writes (-Dcalls=FILE, see examples/calls.txt).
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerShadow::class])
class AppRun {
    /**
     * Blank text gives an empty map; nested objects are turned into maps recursively, JSON null
     * becomes Kotlin null, and arrays and scalars stay as parsed.
     */
    private fun json(text: String): Map<String, Any?> {
        if (text.isBlank()) return emptyMap()
        val obj = JSONObject(text)
        return obj.keys().asSequence().associateWith { key ->
            when (val value = obj.get(key)) {
                is JSONObject -> json(value.toString())
                JSONObject.NULL -> null
                else -> value
            }
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Lines are trimmed, and blank lines and lines starting with "#" are dropped before any
        // command is read.
        val lines = File(System.getProperty("calls") ?: error("give the calls file: -Dcalls=FILE")).readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // Only a first line starting with "launch" supplies launch extras; otherwise the app
        // starts with none and no line is skipped.
        val launch = lines.firstOrNull()?.takeIf { it.startsWith("launch") }
        val controller = launchApp(json(launch?.removePrefix("launch").orEmpty()))
        val activity = controller.get()
        val waiting = mutableListOf<Pair<String, io.flutter.embedding.engine.dart.DartExecutor.Reply>>()
        for (line in lines.drop(if (launch == null) 0 else 1)) {
            // The split limit of 3 leaves the argument JSON as one word even when it contains
            // spaces, as in "channel method {json}".
            val words = line.split(Regex("\\s+"), 3)
            when (words[0]) {
                "intent" -> controller.newIntent(Intent().putExtras(json(line.removePrefix("intent"))))
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
                "grant" -> shadowOf(app).grantPermissions(words[1])
                "overlay" -> ShadowSettings.setCanDrawOverlays(words[1] == "on")
                else -> waiting += line to activity.call(words[0], words[1], json(words.getOrElse(2) { "" }))
            }
            // Each reply is printed once, on the first line after which it is done, and then
            // removed so it never prints again.
            waiting.filter { it.second.done }.forEach { (call, reply) -> println("$call\n    -> $reply") }
            waiting.removeAll { it.second.done }
        }
        waiting.forEach { (call, _) -> println("$call\n    -> no reply") }

        println("\nInvoked on Dart:")
        activity.dart.invokedOnDart.forEach { println("    ${it.method} ${it.arguments}") }
        println("Notifications posted:")
        app.getSystemService(NotificationManager::class.java)!!.activeNotifications.forEach {
            val extras = it.notification.extras
            println("    tag=${it.tag} id=${it.id} channel=${it.notification.channelId} title=${extras.getCharSequence("android.title")} text=${extras.getCharSequence("android.text")}")
        }
        println("Activities started:")
        // nextStartedActivity removes each intent it returns, and the sequence ends at the first
        // null.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach {
            println("    ${it.action} ${it.data} flags=0x${Integer.toHexString(it.flags)}")
        }
        val overlay = activity.window.decorView.findViewWithTag<android.view.View>("incoming_call_waiting_overlay")
        println("Call overlay shows: ${overlay != null}")
    }
}
