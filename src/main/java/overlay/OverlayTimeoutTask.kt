package overlay

import android.view.View
import android.view.ViewGroup
import com.pelvovio.messenger.MainActivity

/**
 * Takes the incoming-call waiting overlay down when its timeout runs out, unless a newer call
 * intent has taken the activity's timeout token since the task was posted.
 */
class OverlayTimeoutTask(private val token: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        if (activity.timeoutToken != token) return
        val overlay = activity.window.decorView.findViewWithTag<View>("incoming_call_waiting_overlay") ?: return
        (overlay.parent as? ViewGroup)?.removeView(overlay)
    }
}
