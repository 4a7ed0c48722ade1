package au.com.weltetro.android.helpers

import android.content.Context
import android.util.Log

import au.com.weltetro.android.models.TrackingItemType
import au.com.weltetro.android.models.trackings.RemoteNotificationOpenEvent
import au.com.weltetro.android.models.trackings.TrackingEvent
import au.com.weltetro.android.models.trackings.TrackingRequest

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

private const val REQUEST_TAG = "TrackingRequest"

// A cached event is read back as the class its type names. Its base "payload" copy is skipped: that
// field's type is abstract, and each event reads its payload under its own key.
private val eventClasses = mapOf(TrackingItemType.PUSH_NOTIFICATION_OPEN to RemoteNotificationOpenEvent::class.java)
private val cacheGson = GsonBuilder().registerTypeAdapter(TrackingEvent::class.java, JsonDeserializer { json, _, context ->
    val event = json.asJsonObject.apply { remove("payload") }
    context.deserialize<TrackingEvent>(event, eventClasses.getValue(TrackingItemType.valueOf(event["type"].asString)))
}).create()


fun TrackingRequest.loadCache(
    name: String, appContext: Context, gson: Gson = cacheGson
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

// Cache writes and deletes run one at a time, in the order they were asked for.
@OptIn(ExperimentalCoroutinesApi::class)
private val cacheDispatcher = Dispatchers.IO.limitedParallelism(1)

fun TrackingRequest.cacheRequest(
    name: String, appContext: Context, gson: Gson = Gson()
) {
    // The write runs on an IO coroutine and returns at once. It writes the request as it is when
    // this is called.
    val json = gson.toJson(this)
    CoroutineScope(cacheDispatcher).launch {
        appContext.openFileOutput(name, Context.MODE_PRIVATE).use {
            it.write(json.toByteArray())
        }
    }
}

fun TrackingRequest.clearCache(
    name: String, appContext: Context
) {
    // Deletion is asynchronous as well, and a missing file makes delete return false without
    // throwing.
    CoroutineScope(cacheDispatcher).launch {
        File(appContext.filesDir, name).delete()
    }
}
