package com.alvavex.svenbenny.mibkit.utils

import android.content.Context
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import de.greenrobot.event.EventBus
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Extracts a MIB (a zip of an issue folder) on a background thread and posts a [DecompressEvent]
 * when done. Without a destination the issue goes to files/issues/<MIB name>.
 */
class MIBDecompressor(private val context: Context) {

    fun extractMibToFolder(path: String?, dest: String?) {
        val folder = File(dest ?: File(File(context.filesDir, "issues"), File(path.toString()).nameWithoutExtension).path)
        Thread {
            var result = true
            try {
                ZipInputStream(File(path!!).inputStream()).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        val out = File(folder, entry.name)
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            out.parentFile!!.mkdirs()
                            out.outputStream().use { zip.copyTo(it) }
                        }
                        entry = zip.nextEntry
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(LOG_TAG, "Unable to extract $path", e)
                result = false
            }
            EventBus.getDefault().post(DecompressEvent(true, result, folder.path))
        }.start()
    }

    companion object {
        private const val LOG_TAG = "MIBDecompressor"
    }
}
