/*
 * Describes one attachment by its size, name, type and upload date.
 */
package au.com.weltetro.android.models.messages

import au.com.weltetro.android.helpers.FileUtils
import java.util.Date
import java.util.Locale

class MessageMedia {
    var size: Long = 0
    var identifier: String = ""
    var fileName: String = ""
    var type: String = ""
    var dateUploaded: Date = Date()

    val isImage: Boolean
        get() {
            // Uses the file name's extension, not the type field; a MIME type containing "image"
            // in any case counts.
            val extension = FileUtils.getExtension(fileName)
            val mimeType = FileUtils.getMimeType(extension)
            return mimeType.toLowerCase(Locale.getDefault()).contains("image")
        }

}
