/*
 * Robolectric tests of MainActivity at launch. A launch intent carrying the incoming-call extras
 * is expected to record the wake id, keep the screen on and show a waiting overlay tagged
 * "incoming_call_waiting_overlay" until its timeout. idle advances the main looper's clock so the
 * tests can step past those timeouts. A plain launch instead shows no overlay and deletes the file
 * recorded for cleanup.
 */
package com.pelvovio.messenger

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The extras of a full-screen incoming call with a 1500 ms timeout and wake id "w1".
     */
    private val call = mapOf(
        "incoming_call_full_screen" to true,
        "incoming_call_caller" to "Bob",
        "incoming_call_timeout_ms" to 1500L,
        "incoming_call_wake_id" to "w1",
    )

    private fun overlay(activity: MainActivity): View? =
        activity.window.decorView.findViewWithTag("incoming_call_waiting_overlay")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun startsWithTheEngineChannelsAndPluginAttached() {
        val activity = launchApp(mapOf("notification_chat_jid" to "ann@x")).get()

        // An INVALID_ARG reply shows that the downloads channel is registered; the launch chat
        // comes back from the notifications channel.
        assertEquals("INVALID_ARG", activity.call("downloads", "queryPublicDownload", emptyMap()).errorCode)
        assertEquals("ann@x", activity.call("native_notifications", "getLaunchChat").value)
    }

    @Test
    fun fullScreenCallShowsTheOverlayUntilItsTimeout() {
        val activity = launchApp(call).get()

        val wake = activity.getSharedPreferences("incoming_call_wake", Context.MODE_PRIVATE)
        assertEquals("w1", wake.getString("last_launched", null))
        val shown = overlay(activity) as ViewGroup
        val texts = ((shown.getChildAt(0) as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } })
            .filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("Incoming call", "Bob"), texts)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // At 1400 ms the overlay is still up; after 200 more, at 1600 ms, it is past the 1500 ms
        // timeout and gone.
        idle(1400)
        assertNotNull(overlay(activity))
        idle(200)
        assertNull(overlay(activity))
    }

    @Test
    fun newerCallKeepsTheOverlayUntilItsOwnClampedTimeout() {
        val controller = launchApp(call)
        idle(1000)
        // The newer call comes at 1000 ms and asks for only 10 ms.
        controller.newIntent(launchIntent(call + ("incoming_call_timeout_ms" to 10L)))

        // At 1500 ms the first call's deadline has passed and the overlay is still up. At 1950 ms
        // it remains, and by 2050 ms it is gone, so the 10 ms request is clamped to a value
        // between 950 and 1050 ms after the newer intent.
        idle(500)
        assertNotNull(overlay(controller.get()))
        idle(450)
        assertNotNull(overlay(controller.get()))
        idle(100)
        assertNull(overlay(controller.get()))
    }

    @Test
    fun plainLaunchShowsNoOverlayAndDeletesTheInstalledApk() {
        val apk = File(RuntimeEnvironment.getApplication().filesDir, "old.apk").apply { writeText("apk") }
        // commit writes the cleanup path synchronously, before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("update_download", Context.MODE_PRIVATE)
            .edit().putString("cleanup_file_path", apk.path).commit()

        val activity = launchApp().get()

        assertNull(overlay(activity))
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        assertFalse(apk.exists())
        assertNull(activity.getDownloadPrefs().getString("cleanup_file_path", null))
    }
}
