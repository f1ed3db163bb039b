/*
 * Hosts the Flutter UI and does native work for it: a method channel named downloads gets a
 * handler built from this activity, and the download, status and install methods below answer with
 * plain maps. Launch and new intents store an incoming-call wake id in preferences. When an intent
 * is flagged as a full-screen call, the activity shows a native waiting overlay over the lock
 * screen and posts an OverlayTimeoutTask on mainHandler with a token taken from timeoutToken.
 * Update downloads keep their id, path and URL in the update_download preferences so that
 * resolveStoredDownload can report them later, and installApk stores a path that onCreate deletes
 * on the next start.
 */
package com.pelvovio.messenger

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import overlay.OverlayTimeoutTask

class MainActivity : FlutterActivity() {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Counter raised once for each full-screen call intent in showIncomingCallOverlay, and its new
     * value goes to that intent's timeout task. It starts at 0 for each activity instance, so the
     * first call gets token 1.
     */
    @JvmField
    var timeoutToken = 0

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The channel name must match the one the Dart side opens, or its calls never reach this
        // handler.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "downloads")
            .setMethodCallHandler(W0.b_2(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The wake id is written under last_launched in incoming_call_wake; apply() writes to disk
        // in the background but updates the in-memory preferences at once.
        intent?.getStringExtra("incoming_call_wake_id")?.let { wakeId ->
            getSharedPreferences("incoming_call_wake", MODE_PRIVATE)
                .edit()
                .putString("last_launched", wakeId)
                .apply()
        }
        // Only an explicit true extra counts; a null intent or a missing extra gives false.
        val fullScreenCallIntent = intent?.getBooleanExtra("incoming_call_full_screen", false) == true
        if (!fullScreenCallIntent) {
            // Not launched for a full-screen call: don't show over the lock screen or wake the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // These two calls exist only from API 27, so older releases rely on the window
                // flags cleared below.
                setShowWhenLocked(false)
                setTurnScreenOn(false)
            }
            // Both the API settings and the window flags are turned off, because either one alone
            // can keep the activity over the lock screen.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }

        // The lock-screen state is settled before super.onCreate, and the overlay is added after
        // it, once FlutterActivity has set up its window content.
        super.onCreate(savedInstanceState)
        showIncomingCallOverlay(intent)
        // Deletes an APK handed to the installer on an earlier run; a null or blank path is
        // skipped, and the key is removed whether or not the delete succeeds.
        getDownloadPrefs().getString("cleanup_file_path", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { File(it).delete() }
        getDownloadPrefs().edit().remove("cleanup_file_path").apply()
    }

    /**
     * Does the same wake-id bookkeeping as onCreate when a call intent reaches the running
     * activity.
     */
    override fun onNewIntent(intent: Intent) {
        intent.getStringExtra("incoming_call_wake_id")?.let { wakeId ->
            getSharedPreferences("incoming_call_wake", MODE_PRIVATE)
                .edit()
                .putString("last_launched", wakeId)
                .apply()
        }
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later reads of intent see this call and not the
        // intent that first launched the activity.
        setIntent(intent)
        showIncomingCallOverlay(intent)
    }

    /**
     * Does nothing unless the intent is flagged as a full-screen call. Otherwise it enables
     * lock-screen display, screen wake and keep-screen-on, adds the waiting overlay if none is
     * present, and posts a timeout task. A repeated call intent reuses the existing overlay but
     * still gets a fresh token and a newly posted task.
     */
    fun showIncomingCallOverlay(intent: Intent?) {
        if (intent?.getBooleanExtra("incoming_call_full_screen", false) != true) return
        // The counter is raised before posting, so each call intent gets its own token: two
        // intents in a row post tasks with tokens 1 and 2.
        val token = ++timeoutToken
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
        )
        // Unlike the two flags above, this flag is not cleared by the non-call path in onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val caller = intent.getStringExtra("incoming_call_caller")
        // The tag lookup stops repeated call intents from stacking a second overlay; the caller
        // text of a later intent is not applied to an overlay that already exists.
        if (window.decorView.findViewWithTag<View>("incoming_call_waiting_overlay") == null) {
            val content = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(Color.rgb(16, 24, 35))
                addView(TextView(this@MainActivity).apply {
                    text = "Incoming call"
                    textSize = 28f
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                })
                // A null or blank caller leaves out the second text line.
                if (!caller.isNullOrBlank()) {
                    addView(TextView(this@MainActivity).apply {
                        text = caller
                        textSize = 20f
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                    })
                }
                // Sizes are dp turned into pixels: at density 3.0 the spinner is 72 by 72 px with
                // a 72 px top margin.
                addView(ProgressBar(this@MainActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        (24 * resources.displayMetrics.density).toInt(),
                        (24 * resources.displayMetrics.density).toInt(),
                    ).apply {
                        topMargin = (24 * resources.displayMetrics.density).toInt()
                    }
                })
            }
            // addContentView puts the overlay above the Flutter view and makes it fill the window.
            window.addContentView(
                FrameLayout(this).apply {
                    tag = "incoming_call_waiting_overlay"
                    addView(
                        content,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        ),
                    )
                },
                WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                ),
            )
        }
        // A missing extra gives 60 000 ms, and values are clamped to 1 000–60 000, so 500 becomes
        // 1 000 and 120 000 becomes 60 000.
        val handoffTimeout = intent.getLongExtra("incoming_call_timeout_ms", 60_000)
            .coerceIn(1_000, 60_000)
        // The token lets the task tell whether a newer call intent has arrived since it was posted.
        mainHandler.postDelayed(OverlayTimeoutTask(token, this), handoffTimeout)
    }

    fun getDownloadManager(): DownloadManager =
        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Enqueues a download into the public Downloads folder under a name not yet taken there. It
     * returns the DownloadManager status read right after enqueue, plus the id and the chosen
     * absolute path. Unlike downloadUpdate it persists nothing, so the caller must keep the id to
     * poll later.
     */
    fun downloadAttachment(
        url: String,
        fileName: String,
        headers: Map<String, String>,
    ): LinkedHashMap<String, Any?> {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS,
        )
        if (!downloadsDir.exists()) downloadsDir.mkdirs()

        // File(...).name drops any directory part, so ../x.pdf becomes x.pdf; a blank result falls
        // back to download.
        val safeName = File(fileName).name.ifBlank { "download" }
        var outputFile = File(downloadsDir, safeName)
        if (outputFile.exists()) {
            // The extension is split off only when the dot is neither the first nor the last
            // character: report.pdf gives report and .pdf, while .profile or name. keep the whole
            // name as base with no extension.
            val dot = safeName.lastIndexOf('.')
            val base = if (dot > 0 && dot < safeName.lastIndex) {
                safeName.substring(0, dot)
            } else {
                safeName
            }
            val extension = if (dot > 0 && dot < safeName.lastIndex) {
                safeName.substring(dot)
            } else {
                ""
            }
            var index = 1
            // Tries suffixes from 1 upward: if report.pdf and report (1).pdf both exist, the loop
            // settles on report (2).pdf.
            do {
                outputFile = File(downloadsDir, "$base ($index)$extension")
                index++
            } while (outputFile.exists())
        }

        val manager = getDownloadManager()
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle(outputFile.name)
            setDescription("Downloading attachment")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
            )
            // Only the file name is passed, and DownloadManager resolves it inside the public
            // Downloads directory, the same place outputFile points to.
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                outputFile.name,
            )
            // Every header the caller supplies is added to the request unchanged.
            headers.forEach { (name, value) -> addRequestHeader(name, value) }
        }
        val downloadId = manager.enqueue(request)
        // withDownloadInfo copies the status map and adds downloadId and filePath, so the caller
        // gets everything in one map.
        return queryDownloadStatus(downloadId).withDownloadInfo(
            downloadId,
            outputFile.absolutePath,
        )
    }

    /**
     * Downloads an update APK to the app-specific external files directory.
     * getExternalFilesDir(null) returns null when shared storage is unavailable, and filesDir is
     * used then.
     */
    fun downloadUpdate(url: String, fileName: String): LinkedHashMap<String, Any?> {
        val downloadsDir = getExternalFilesDir(null) ?: filesDir
        val outputFile = File(downloadsDir, fileName)
        // An older file with the same name is removed first so the new download can take the exact
        // path.
        if (outputFile.exists()) outputFile.delete()

        val manager = getDownloadManager()
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle("T messenger update")
            setDescription("Downloading update")
            setMimeType("application/vnd.android.package-archive")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
            )
            setDestinationUri(Uri.fromFile(outputFile))
        }

        // Only one update is tracked: each call overwrites the stored id, path and URL, so an
        // earlier download can no longer be found through resolveStoredDownload.
        val downloadId = manager.enqueue(request)
        // Persisted so that resolveStoredDownload can find this download again later.
        getDownloadPrefs()
            .edit()
            .putLong("download_id", downloadId)
            .putString("file_path", outputFile.absolutePath)
            .putString("url", url)
            .apply()
        return queryDownloadStatus(downloadId).withDownloadInfo(
            downloadId,
            outputFile.absolutePath,
        )
    }

    /**
     * Returns the status of the tracked update, or null when nothing is tracked or the entry is
     * stale. A non-blank expectedUrl that differs from the stored URL clears the state, while a
     * null or blank expectedUrl accepts any stored URL.
     */
    fun resolveStoredDownload(expectedUrl: String?): LinkedHashMap<String, Any?>? {
        val downloadId = getDownloadPrefs().getLong("download_id", -1L)
        val storedPath = getDownloadPrefs().getString("file_path", null)
        val storedUrl = getDownloadPrefs().getString("url", null)
        // -1 is the default read back when no id was ever saved.
        if (downloadId == -1L || storedPath.isNullOrBlank()) return null
        if (!expectedUrl.isNullOrBlank() && storedUrl != expectedUrl) {
            clearDownloadState()
            return null
        }

        val file = File(storedPath)
        val status = queryDownloadStatus(downloadId)
        // Pending, running, paused and unknown statuses fall to the else branch and are returned
        // as they are, so the caller can keep polling.
        return when (status["status"]) {
            "success" -> status.withDownloadInfo(downloadId, storedPath)
            "missing" -> if (file.exists()) {
                // DownloadManager no longer knows the download, but the file is there:
                // report it as complete.
                mapOf(
                    "status" to "success",
                    "bytesDownloaded" to file.length(),
                    "totalBytes" to file.length(),
                    "reason" to null,
                ).withDownloadInfo(downloadId, storedPath)
            } else {
                clearDownloadState()
                null
            }
            "failed" -> {
                clearDownloadState()
                null
            }
            else -> status.withDownloadInfo(downloadId, storedPath)
        }
    }

    fun getDownloadPrefs(): SharedPreferences =
        getSharedPreferences("update_download", Context.MODE_PRIVATE)

    /**
     * Removes only the tracking keys; cleanup_file_path in the same preferences is left for
     * onCreate.
     */
    fun clearDownloadState() {
        getDownloadPrefs()
            .edit()
            .remove("download_id")
            .remove("file_path")
            .remove("url")
            .apply()
    }

    /**
     * Throws IllegalArgumentException for a missing file before preferences are touched, so a bad
     * path leaves the tracked state as it was.
     */
    fun installApk(path: String) {
        val file = File(path)
        if (!file.exists()) {
            throw IllegalArgumentException("APK file does not exist")
        }

        // The APK is deleted on the next launch in onCreate.
        getDownloadPrefs()
            .edit()
            .putString("cleanup_file_path", path)
            .apply()
        // Tracking is cleared before the installer starts, so resolveStoredDownload returns null
        // from here on.
        clearDownloadState()

        // The authority packageName.provider must match a FileProvider declared for this app;
        // getUriForFile throws if the file lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(
            this,
            "${applicationContext.packageName}.provider",
            file,
        )
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the content URI that this app owns.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(installIntent)
    }

    /**
     * Builds the status map used by both download methods and by resolveStoredDownload. missing
     * means DownloadManager has no row for the id, and unknown means the status column is absent,
     * null or holds an unlisted value. Byte counts default to 0 and the reason to null when their
     * columns are absent or null.
     */
    fun queryDownloadStatus(downloadId: Long): Map<String, Any?> {
        val query = DownloadManager.Query().setFilterById(downloadId)
        // use closes the cursor even on the early returns inside the block.
        getDownloadManager().query(query).use { cursor ->
            if (!cursor.moveToFirst()) {
                return mapOf("status" to "missing")
            }

            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            // getColumnIndex returns -1 for an absent column, so the index is checked before any
            // read.
            val statusValue = if (statusIndex >= 0 && !cursor.isNull(statusIndex)) {
                cursor.getInt(statusIndex)
            } else {
                null
            }
            if (statusValue == null) {
                return mapOf("status" to "unknown")
            }
            val status = when (statusValue) {
                DownloadManager.STATUS_RUNNING -> "running"
                DownloadManager.STATUS_PENDING -> "pending"
                DownloadManager.STATUS_PAUSED -> "paused"
                DownloadManager.STATUS_SUCCESSFUL -> "success"
                DownloadManager.STATUS_FAILED -> "failed"
                else -> "unknown"
            }

            val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
            val reason = if (reasonIndex >= 0 && !cursor.isNull(reasonIndex)) {
                describeReason(cursor.getInt(reasonIndex), statusValue)
            } else {
                null
            }
            val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

            val downloadedBytes = if (downloadedIndex >= 0 && !cursor.isNull(downloadedIndex)) {
                cursor.getLong(downloadedIndex)
            } else {
                0L
            }
            // DownloadManager reports -1 while the total size is still unknown, and that value is
            // passed on unchanged.
            val totalBytes = if (totalIndex >= 0 && !cursor.isNull(totalIndex)) {
                cursor.getLong(totalIndex)
            } else {
                0L
            }

            return mapOf(
                "status" to status,
                "bytesDownloaded" to downloadedBytes,
                "totalBytes" to totalBytes,
                "reason" to reason,
            )
        }
    }

    companion object {
        const val NO_FLAGS = 0

        @JvmStatic
        fun downloadIdFrom(call: MethodCall): Long? {
            val raw: Any? = call.argument("downloadId")
            return when (raw) {
                is Long -> raw
                is Int -> raw.toLong()
                is Number -> raw.toLong()
                else -> null
            }
        }

        @JvmStatic
        fun describeReason(reason: Int?, status: Int): String? {
            if (reason == null) return null
            return when {
                status == DownloadManager.STATUS_PAUSED -> when (reason) {
                    DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "queued for Wi-Fi"
                    DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "waiting for network"
                    DownloadManager.PAUSED_WAITING_TO_RETRY -> "waiting to retry"
                    DownloadManager.PAUSED_UNKNOWN -> "paused"
                    else -> "paused: $reason"
                }

                status == DownloadManager.STATUS_FAILED -> when (reason) {
                    DownloadManager.ERROR_CANNOT_RESUME -> "cannot resume"
                    DownloadManager.ERROR_DEVICE_NOT_FOUND -> "storage not found"
                    DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "file already exists"
                    DownloadManager.ERROR_FILE_ERROR -> "file error"
                    DownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error"
                    DownloadManager.ERROR_INSUFFICIENT_SPACE -> "insufficient space"
                    DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "too many redirects"
                    DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "unhandled HTTP code"
                    DownloadManager.ERROR_UNKNOWN -> "unknown error"
                    else -> "failed: $reason"
                }

                else -> null
            }
        }

        @JvmStatic
        fun Map<String, Any?>.withDownloadInfo(
            downloadId: Long,
            filePath: String,
        ): LinkedHashMap<String, Any?> = LinkedHashMap(this).apply {
            put("downloadId", downloadId)
            put("filePath", filePath)
        }
    }

}
