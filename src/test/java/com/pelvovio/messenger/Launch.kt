package com.pelvovio.messenger

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

/** The launcher intent of the app, as Android starts it, with the given extras. */
fun launchIntent(extras: Map<String, Any?> = emptyMap()): Intent {
    val context = RuntimeEnvironment.getApplication()
    return context.packageManager.getLaunchIntentForPackage(context.packageName)!!.putExtras(extras)
}

fun Intent.putExtras(extras: Map<String, Any?>): Intent = apply {
    extras.forEach { (key, value) ->
        when (value) {
            is Boolean -> putExtra(key, value)
            is Number -> putExtra(key, value.toLong())
            else -> putExtra(key, value?.toString())
        }
    }
}

fun launchApp(extras: Map<String, Any?> = emptyMap()): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, launchIntent(extras)).setup()

val MainActivity.dart: DartExecutor get() = flutterEngine.dartExecutor

/** Sends a call from the Dart side on the channel and returns its reply. */
fun MainActivity.call(channel: String, method: String, arguments: Map<String, Any?>? = null): DartExecutor.Reply =
    dart.call(channel, method, arguments)

/**
 * DownloadManager's rows as a real cursor: Robolectric's own cursor can't tell null columns. The
 * status, sizes and reason come from the shadow request and from [reasons].
 */
@Implements(DownloadManager::class)
class DownloadManagerShadow : ShadowDownloadManager() {
    @Implementation
    override fun query(query: DownloadManager.Query): Cursor {
        val cursor = MatrixCursor(
            arrayOf(
                DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            ),
        )
        Shadow.extract<ShadowQuery>(query).ids.forEach { id ->
            val request = getRequest(id) ?: return@forEach
            val shadow = Shadow.extract<ShadowRequest>(request)
            cursor.addRow(arrayOf(shadow.status, reasons[id], shadow.bytesSoFar, shadow.totalSize))
        }
        return cursor
    }

    companion object {
        val reasons = HashMap<Long, Int>()
    }
}
