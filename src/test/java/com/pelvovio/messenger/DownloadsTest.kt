/*
 * Robolectric tests for the "downloads" channel. MainActivity runs against DownloadManagerShadow,
 * whose query reports the status of each shadow request and a reason from a static map. setStatus
 * writes both of those so the tests can steer a download. The tests cover file naming and headers,
 * mapping of status and reason, argument checks, the stored state of the update download and the
 * install flow.
 */
package com.pelvovio.messenger

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerShadow::class])
class DownloadsTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // reasons lives in a companion object and outlives each test, so it is cleared before
        // launch to keep reasons from one test out of the next.
        DownloadManagerShadow.reasons.clear()
        activity = launchApp().get()
    }

    private fun send(method: String, arguments: Map<String, Any?> = emptyMap()) =
        activity.call("downloads", method, arguments)

    @Suppress("UNCHECKED_CAST")
    private fun sendForMap(method: String, arguments: Map<String, Any?>) = send(method, arguments).value as Map<String, Any?>?

    private fun setStatus(id: Long, status: Int, reason: Int? = null) {
        // The status goes on the shadow request, and a reason goes into
        // DownloadManagerShadow.reasons, the two places its query reads.
        val request = Shadow.extract<ShadowDownloadManager>(activity.getDownloadManager()).getRequest(id)
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(request).status = status
        reason?.let { DownloadManagerShadow.reasons[id] = it }
    }

    private val updateUrl = "https://example.test/app.apk"

    private fun enqueueUpdate() = sendForMap("enqueueUpdateDownload", mapOf("url" to updateUrl))!!

    @Test
    fun enqueuePublicDownloadNamesTheFileAndSendsTheHeaders() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        // Since a.txt already exists, the expected path and title are "a (1).txt".
        File(downloads, "a.txt").writeText("taken")

        val reply = sendForMap(
            "enqueuePublicDownload",
            mapOf("url" to "https://example.test/a", "fileName" to "a.txt", "headers" to mapOf("Authorization" to "t", "N" to 1)),
        )!!

        assertEquals(File(downloads, "a (1).txt").absolutePath, reply["filePath"])
        val request = Shadow.extract<ShadowDownloadManager>(activity.getDownloadManager()).getRequest(reply["downloadId"] as Long)
        val shadow = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
        // The header value 1 is expected to arrive as the string "1", in the order given.
        assertEquals(listOf("Authorization" to "t", "N" to "1"), shadow.requestHeaders.map { it.first to it.second })
        assertEquals("a (1).txt", shadow.title)
    }

    @Test
    fun queryAndCancelPublicDownloadWithStatusAndReason() {
        val id = sendForMap("enqueuePublicDownload", mapOf("url" to "https://example.test/a", "fileName" to "b"))!!["downloadId"] as Long

        setStatus(id, DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_WAITING_FOR_NETWORK)
        // The id is sent here as an Int and elsewhere as a Long; both are expected to find the
        // same download.
        val paused = sendForMap("queryPublicDownload", mapOf("downloadId" to id.toInt()))!!
        assertEquals("paused" to "waiting for network", paused["status"] to paused["reason"])
        setStatus(id, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_INSUFFICIENT_SPACE)
        val failed = sendForMap("queryUpdateDownload", mapOf("downloadId" to id))!!
        assertEquals("failed" to "insufficient space", failed["status"] to failed["reason"])

        assertTrue(send("cancelPublicDownload", mapOf("downloadId" to id)).done)
        // Once cancelled, the shadow query returns no row for the id, and the reply reports
        // "missing".
        assertEquals("missing", sendForMap("queryPublicDownload", mapOf("downloadId" to id))!!["status"])
    }

    @Test
    fun missingArgumentsAreInvalidAndUnknownMethodsNotImplemented() {
        listOf(
            "queryPublicDownload" to emptyMap(),
            "cancelUpdateDownload" to emptyMap(),
            "enqueuePublicDownload" to mapOf("url" to "https://example.test/a", "fileName" to " "),
            "enqueueUpdateDownload" to mapOf("fileName" to "x.apk"),
            "installApk" to emptyMap<String, Any?>(),
        ).forEach { (method, arguments) -> assertEquals(method, "INVALID_ARG", send(method, arguments).errorCode) }
        assertTrue(send("nope").notImplemented)
    }

    @Test
    fun enqueueUpdateDownloadSavesItsState() {
        val reply = enqueueUpdate()

        assertEquals("update.apk", File(reply["filePath"] as String).name)
        // The update download's id and url are expected in the download prefs under "download_id"
        // and "url".
        assertEquals(reply["downloadId"], activity.getDownloadPrefs().getLong("download_id", -1))
        assertEquals(updateUrl, activity.getDownloadPrefs().getString("url", null))
        assertEquals(reply, sendForMap("getPreparedUpdateDownload", mapOf("url" to updateUrl)))
    }

    @Test
    fun preparedUpdateDownloadFollowsTheStoredState() {
        enqueueUpdate()
        // Asking with a different url returns null and clears the stored state.
        assertNull(send("getPreparedUpdateDownload", mapOf("url" to "https://other.test/app.apk")).value)
        assertFalse(activity.getDownloadPrefs().contains("download_id"))

        setStatus(enqueueUpdate()["downloadId"] as Long, DownloadManager.STATUS_FAILED)
        // A failed download also returns null and clears the state, even when no url is given.
        assertNull(send("getPreparedUpdateDownload").value)
        assertFalse(activity.getDownloadPrefs().contains("download_id"))

        val gone = enqueueUpdate()
        // Writing "apk" gives a 3-byte file. With the download removed from the manager but the
        // file present, the reply is expected to be "success" with totalBytes 3.
        File(gone["filePath"] as String).apply { parentFile!!.mkdirs() }.writeText("apk")
        activity.getDownloadManager().remove(gone["downloadId"] as Long)
        val found = sendForMap("getPreparedUpdateDownload", mapOf("url" to updateUrl))!!
        assertEquals("success" to 3L, found["status"] to found["totalBytes"])
    }

    @Test
    fun cancelUpdateDownloadRemovesItsStateAndFile() {
        val reply = enqueueUpdate()
        val file = File(reply["filePath"] as String).apply { parentFile!!.mkdirs() }.apply { writeText("apk") }

        send("cancelUpdateDownload", mapOf("downloadId" to reply["downloadId"], "filePath" to file.path))

        assertEquals("missing", sendForMap("queryUpdateDownload", mapOf("downloadId" to reply["downloadId"]))!!["status"])
        assertFalse(activity.getDownloadPrefs().contains("download_id"))
        assertFalse(file.exists())
    }

    @Test
    fun installApkStartsTheInstallerAndCleansUpOnTheNextLaunch() {
        val apk = File(activity.getExternalFilesDir(null), "update.apk").apply { writeText("apk") }

        assertTrue(send("installApk", mapOf("filePath" to apk.path)).done)

        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer receives a content URI through the app's provider, not a file path,
        // together with the read-grant flag.
        assertEquals("content://com.pelvovio.messenger.provider/external_files/update.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags)
        // The next launch is expected to delete the installed file, so a second install of that
        // path ends in UPDATE_ERROR.
        launchApp()
        assertFalse(apk.exists())

        assertEquals("UPDATE_ERROR", send("installApk", mapOf("filePath" to apk.path)).errorCode)
    }
}
