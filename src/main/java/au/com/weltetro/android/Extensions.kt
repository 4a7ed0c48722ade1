package au.com.weltetro.android

import android.content.Context
import android.os.Bundle
import android.transition.Fade
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.eldedex.commonlibrary.dialog_classes.ErrorDialog
import java.io.IOException
import java.net.SocketTimeoutException

private const val TAG = "Weltetro"

/**
 * Logs the throwable with its stack trace at debug level.
 */
fun Throwable.debugPrintStackTrace() {
    Log.d(TAG, message ?: javaClass.name, this)
}

/**
 * Shows the throwable in an ErrorDialog: a timeout or another I/O failure gets the canned
 * connection message (codes 3 and 1), anything else its own message.
 */
fun showErrorDialog(context: Context, throwable: Throwable) {
    when (throwable) {
        is SocketTimeoutException -> ErrorDialog().dialogHandler(context, 3)
        is IOException -> ErrorDialog().dialogHandler(context, 1)
        else -> ErrorDialog().customErrorDialog(
            context, "Error", throwable.message ?: "An error has occured. Please try again later"
        )
    }
}

fun Bundle.putDoubleOrIgnore(key: String, value: Double?) {
    if (value != null) putDouble(key, value)
}

fun Bundle.putLongOrIgnore(key: String, value: Long?) {
    if (value != null) putLong(key, value)
}

fun MutableMap<String, Any>.setOrIgnore(key: String, value: Any?) {
    if (value != null) this[key] = value
}

/**
 * Shows (VISIBLE) or hides (GONE) the view at once, fading it in or out within its parent.
 */
fun View.setVisibleAnimated(visible: Boolean) {
    (parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it, Fade()) }
    visibility = if (visible) View.VISIBLE else View.GONE
}
