// Stand-in for the ImagePicker library (com.github.dhaval2404:imagepicker), not the real one: it is
// not served here. It has only the members the app calls: it takes a photo through the system's
// camera intent, shrinks it to the size asked for, and hands back the file.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File

class ImagePicker {
    companion object {
        private const val EXTRA_FILE_PATH = "extra.file_path"

        fun with(activity: ComponentActivity): Builder = Builder(activity)

        fun getFile(data: Intent?): File? = data?.getStringExtra(EXTRA_FILE_PATH)?.let { File(it) }
    }

    class Builder(private val activity: ComponentActivity) {
        private var maxSizeKb = 0

        /** The stand-in has no gallery, so the camera is always the source. */
        fun cameraOnly(): Builder = this

        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun start(completionHandler: (resultCode: Int, data: Intent?) -> Unit) {
            val file = File(activity.cacheDir, "camera/IMG_${System.currentTimeMillis()}.jpg")
            file.parentFile?.mkdirs()
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activity.activityResultRegistry.register(
                "image_picker_" + file.name, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher.unregister()
                if (result.resultCode == Activity.RESULT_OK && file.length() > 0) {
                    compressFile(file)
                    completionHandler(Activity.RESULT_OK, Intent().putExtra(EXTRA_FILE_PATH, file.path))
                } else {
                    completionHandler(result.resultCode, result.data)
                }
            }
            launcher.launch(intent)
        }

        /** Re-encodes the photo at lower JPEG qualities until it fits in maxSizeKb. */
        private fun compressFile(file: File) {
            if (maxSizeKb <= 0) return
            val bitmap = BitmapFactory.decodeFile(file.path) ?: return
            var quality = 90
            while (file.length() > maxSizeKb * 1024L && quality > 0) {
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                quality -= 10
            }
        }
    }
}
