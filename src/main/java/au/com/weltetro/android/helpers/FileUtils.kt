package au.com.weltetro.android.helpers

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import au.com.weltetro.android.debugPrintStackTrace
import au.com.weltetro.android.interfaces.MessageClient
import java.io.File
import java.io.IOException
import java.util.Locale

class FileUtils {
    companion object {
        /**
         * Authority of the GenericFileProvider declared in the manifest.
         */
        private const val FILE_PROVIDER_AUTHORITY = "au.com.weltetro.android.provider"
        private const val STORAGE_PERMISSION_REQUEST_CODE = 100
        private const val DEFAULT_MIME_TYPE = "application/octet-stream"
        private const val COMPRESS_QUALITY = 80
        private val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        fun createMessageClientService(context: Context): MessageClient {
            return APIHelper.createDefaultApiService(MessageClient::class.java, context)
        }

        /**
         * A file uri resolves to its file. Any other uri has its content copied into the cache
         * directory; with compress, content that decodes as an image is stored as a JPEG instead.
         * Returns null when the content can't be read.
         */
        fun getFile(context: Context, uri: Uri, compress: Boolean = false): File? {
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                return uri.path?.let { File(it) }
            }
            return try {
                val resolver = context.contentResolver
                val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
                val bitmap = if (compress) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
                var name = getName(uri.lastPathSegment ?: "attachment")
                val extension = if (bitmap != null) "jpg"
                else MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)).orEmpty()
                if (extension.isNotEmpty() && getExtension(name) != extension) {
                    name = "$name.$extension"
                }
                val directory = File(context.cacheDir, "attachments/${System.currentTimeMillis()}")
                directory.mkdirs()
                val file = File(directory, name)
                file.outputStream().use {
                    if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, it)
                    else it.write(bytes)
                }
                file
            } catch (e: IOException) {
                e.debugPrintStackTrace()
                null
            }
        }

        fun File.getMimeType(): String = getMimeType(getExtension(name))

        fun getMimeType(uri: Uri): String = getMimeType(getExtension(getName(uri.path.orEmpty())))

        /**
         * Content uris are asked of their provider; other uris go by their extension.
         */
        fun getMimeType(context: Context, uri: Uri): String {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.getType(uri)?.let { return it }
            }
            return getMimeType(uri)
        }

        fun getMimeType(extension: String): String {
            return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT)) ?: DEFAULT_MIME_TYPE
        }

        /**
         * A file uri for a file that exists, else null.
         */
        fun File.getUri(): Uri? = if (exists()) Uri.fromFile(this) else null

        @JvmName("getUriOf")
        fun getUri(file: File): Uri? = file.getUri()

        fun getName(path: String): String = path.substringAfterLast('/')

        fun getExtension(fileName: String): String = fileName.substringAfterLast('.', "")

        /**
         * From API 33 on these permissions are never granted, and the app only uses its own cache
         * directory, which needs none: there the check counts as granted.
         */
        fun isReadAndWriteExternalStoragePermissionGranted(context: Context): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || storagePermissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }

        fun requestReadAndWriteExternalStoragePermission(activity: Activity) {
            ActivityCompat.requestPermissions(activity, storagePermissions, STORAGE_PERMISSION_REQUEST_CODE)
        }

        /**
         * Opens the file in an app the user picks, through the GenericFileProvider.
         */
        fun showFileManager(file: File, context: Context) {
            val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, getMimeType(context, uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, file.name))
        }

        /**
         * The file's text, or null when it can't be read (a missing file among them).
         */
        fun readTextFromFile(file: File): String? {
            return try {
                file.readText()
            } catch (e: IOException) {
                null
            }
        }
    }
}
