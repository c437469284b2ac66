package com.prilavo.driver.android.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    fun getUri(file: File?): Uri = Uri.fromFile(file)

    /**
     * A file:// uri gives its own file; any other uri is copied into a new file in the cache
     * folder.
     */
    fun getFile(context: Context, uri: Uri?): File? {
        if (uri == null) return null
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let { File(it) }
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File.createTempFile("IMAGE_", ".jpeg", context.cacheDir)
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }
}
