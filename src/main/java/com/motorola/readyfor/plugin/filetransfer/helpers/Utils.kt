/*
 * Stateless checks run before a transfer is accepted: the plugin id from manifest meta-data, a
 * size cap, free space on primary external storage and a usable file name. The validators return
 * results instead of throwing, and validateFilename also returns a localized message for the
 * caller to show.
 */
package com.motorola.readyfor.plugin.filetransfer.helpers

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.StatFs
import com.motorola.readyfor.plugin.filetransfer.R
import com.motorola.readyfor.plugin.filetransfer.helpers.Constants.MAX_ALLOWED_SIZE
import com.motorola.readyfor.plugin.filetransfer.helpers.Constants.SIZE_FACTOR
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import java.io.File

object Utils {
    fun getPluginId(context: Context): String {
        val applicationInfo: ApplicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Falls back to "unknown" when the meta-data bundle lacks this key.
        return applicationInfo.metaData.getString("FileTransfer_plugin_id", "unknown")
    }

    private fun getFreeExternalStorageSize(): Long {
        val stat = StatFs(getExternalStorageDirectory().path)

        // Free bytes available to the app, e.g. 4096-byte blocks × 250,000 available blocks =
        // 1,024,000,000.
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    fun isFilePathOnExternalStorage(downloadPath: String): Boolean {
        // With root /storage/emulated/0, /storage/emulated/0/Download passes but
        // /storage/emulated/01 fails, because a '/' is appended before the prefix test.
        val externalDirectory = getExternalStorageDirectory().path
        LogUtils.d("ExternalStorage path is $externalDirectory and downloadPath is $downloadPath")
        // True only when the path is the storage root itself or lies beneath it.
        return downloadPath == externalDirectory ||
            downloadPath.startsWith(externalDirectory.trimEnd('/') + "/")
    }

    fun getExternalStorageDirectory(): File {
        return Environment.getExternalStorageDirectory()
    }

    fun validateSize(fileSize: Long): Boolean {
        LogUtils.d("File size is $fileSize and max allowed size is $MAX_ALLOWED_SIZE bytes")
        // The limit is inclusive: a file of exactly MAX_ALLOWED_SIZE bytes passes.
        return fileSize <= MAX_ALLOWED_SIZE
    }

    fun validateStorage(fileSize: Long): Boolean {
        val availableSize = getFreeExternalStorageSize()
        // E.g. 300 MB against 1,000 MB free gives 0.3. With zero free space the float division
        // yields Infinity, or NaN for a zero-byte file, and both fail the comparison.
        val sizeFactor = fileSize / availableSize.toFloat()
        LogUtils.d(
            "Available size on external storage is $availableSize " +
                "and total file size is $fileSize, derived factor $sizeFactor and sizefactor is $SIZE_FACTOR"
        )
        return sizeFactor <= SIZE_FACTOR
    }

    fun validateFilename(context: Context, fileName: String?): Pair<Boolean, String> {
        var isSuccess = false
        if (fileName.isNullOrEmpty()) {
            return Pair(isSuccess, context.getString(R.string.file_not_present))
        }
        // The name is probed by actually creating an empty file with it in the app cache
        // directory.
        val filePath = "${context.cacheDir}/$fileName"
        LogUtils.d("Filepath: $filePath")
        val file = File(filePath)
        return try {
            // createNewFile returns false if a file of this name already exists there, and that is
            // reported the same as an invalid name.
            isSuccess = file.createNewFile()
            LogUtils.d("Filepath created $isSuccess")
            Pair(isSuccess, context.getString(R.string.invalid_file_name))
        } catch (e: Exception) {
            LogUtils.e("Error in creating file $e")
            if (e.toString().contains("too long", true)) {
                Pair(isSuccess, context.getString(R.string.file_name_size_exceeded))
            } else {
                Pair(isSuccess, context.getString(R.string.invalid_file_name))
            }
        } finally {
            if (isSuccess) {
                file.delete()
            }
        }
    }
}
