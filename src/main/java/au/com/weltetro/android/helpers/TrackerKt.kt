@file:JvmName("TrackerKt")

package au.com.weltetro.android.helpers

import android.content.Context
import android.util.Log

import au.com.weltetro.android.models.trackings.TrackingRequest

import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val REQUEST_TAG = "TrackingRequest"


fun TrackingRequest.loadCache(
    name: String, appContext: Context, gson: Gson = Gson()
): TrackingRequest {
    // A null read leaves events as they were. JSON that fails to parse is logged and also leaves
    // them unchanged.
    FileUtils.readTextFromFile(File(appContext.filesDir, name))?.let {
        try {
            this.events = gson.fromJson(it, TrackingRequest::class.java).events
        } catch (e: Exception) {
            Log.e(REQUEST_TAG, String.format("Error deserializing cached request: %s", e.toString()))
        }
    }

    return this
}

fun TrackingRequest.cacheRequest(
    name: String, appContext: Context, gson: Gson = Gson()
) {
    // The write runs on a new IO coroutine and returns at once. It serializes the request as it is
    // when the write runs, not when it is called.
    CoroutineScope(Dispatchers.IO).launch {
        appContext.openFileOutput(name, Context.MODE_PRIVATE).use {
            it.write(gson.toJson(this@cacheRequest).toByteArray())
        }
    }
}

fun TrackingRequest.clearCache(
    name: String, appContext: Context
) {
    // Deletion is asynchronous as well, and a missing file makes delete return false without
    // throwing.
    CoroutineScope(Dispatchers.IO).launch {
        File(appContext.filesDir, name).delete()
    }
}
