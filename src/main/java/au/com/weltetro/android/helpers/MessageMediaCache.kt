package au.com.weltetro.android.helpers

import android.content.Context
import android.net.Uri
import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.interfaces.MessageClient
import au.com.weltetro.android.models.AuthedRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Keeps downloaded message attachments in the cache directory, one folder per media identifier.
 */
class MessageMediaCache(private val context: Context) {
    private val cacheDirectory = File(context.cacheDir, "message_media")
    private val messageClient: MessageClient = FileUtils.createMessageClientService(context)

    /**
     * Calls back on the main thread with the cached file, downloading and storing it first when it
     * isn't cached yet. Media not yet known to the server ("in-progress-media-" and its local URI)
     * is its local file. The file is null when the download fails or the local file is gone.
     */
    fun getMessageMedia(identifier: String, fileName: String, callback: (File?, String) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val file = withContext(Dispatchers.IO) {
                val cachedFile = File(File(cacheDirectory, identifier), FileUtils.getName(fileName))
                when {
                    identifier.startsWith("in-progress-media-") -> FileUtils.getFile(
                        context, Uri.parse(identifier.removePrefix("in-progress-media-"))
                    )?.takeIf { it.exists() }
                    cachedFile.exists() -> cachedFile
                    else -> download(identifier, cachedFile)
                }
            }
            callback(file, identifier)
        }
    }

    private fun download(identifier: String, file: File): File? {
        val request = AuthedRequest()
        return try {
            val response = messageClient.downloadAttachment(request.customerId, identifier, request).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                return null
            }
            file.parentFile?.mkdirs()
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: IOException) {
            e.debugPrintStackTrace()
            // A partly written file would read as cached next time.
            file.delete()
            null
        }
    }
}
