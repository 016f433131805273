/*
 * Turns an Android Uri into an existing local File and creates directories for transfers. getFile
 * asks getFilePath for a path, which chooses by document authority or by Uri scheme. Content
 * lookups go through getDataColumn or getDisplayNameColumn; these query the ContentResolver and
 * give null on an empty cursor or any exception. getFile returns a File only when that path exists
 * on disk. The createFolder overloads call mkdirs and then report the path, or an empty string
 * when the directory still doesn't exist.
 */
package com.motorola.readyfor.plugin.filetransfer.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import java.io.File

object FileUtils {

    private const val DOCUMENT_EXTERNAL_STORAGE = "com.android.externalstorage.documents"
    private const val PRIMARY = "primary"
    private const val DOCUMENT_DOWNLOAD = "com.android.providers.downloads.documents"
    private const val DOCUMENT_MEDIA = "com.android.providers.media.documents"
    private const val IMAGE = "image"
    private const val VIDEO = "video"
    private const val AUDIO = "audio"

    /**
     * Returns null both when no path can be derived and when the derived path doesn't exist, so
     * callers can't tell the two apart.
     */
    fun getFile(context: Context, uri: Uri): File? {
        val filePath = getFilePath(context, uri)
        LogUtils.d("getFile uri path:" + uri.path + ", filePath" + filePath)
        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)
            LogUtils.d("getFile file path:" + filePath + ", exist:" + file.exists())
            if (file.exists()) {
                return file
            }
        }
        return null
    }

    /**
     * Document Uris are tried first, then content and file schemes; any other Uri gives null.
     */
    private fun getFilePath(context: Context, uri: Uri): String? {
        // DocumentProvider
        val filePath: String? = if (DocumentsContract.isDocumentUri(context, uri)) {
            when {
                isExternalStorageDocument(uri) -> {
                    LogUtils.i("ExternalStorageProvider")
                    val documentId = DocumentsContract.getDocumentId(uri)
                    // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                    // "DCIM/a.jpg". An id without a colon makes split[1] throw, and this method
                    // doesn't catch that.
                    val split = documentId.split(":".toRegex()).toTypedArray()
                    // The volume name is compared case-insensitively, and only the primary volume
                    // maps to a path.
                    if (PRIMARY.equals(split[0], true)) {
                        "${Utils.getExternalStorageDirectory()}" + File.separator + split[1]
                    } else {
                        null
                    }
                }
                isDownloadsDocument(uri) -> {
                    LogUtils.i("DownloadsProvider")
                    // The path is rebuilt from the display name under Download on external
                    // storage. If the name query returns null, the literal text "null" ends up in
                    // the path.
                    val displayName = getDisplayNameColumn(context, uri, null, null)
                    "${Utils.getExternalStorageDirectory()}/Download/$displayName"
                }
                isMediaDocument(uri) -> {
                    LogUtils.i("MediaProvider")
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split =
                            docId.split(":".toRegex()).toTypedArray()
                    // The prefix picks the MediaStore collection; "image:42", for example, queries
                    // the images table for _id 42.
                    val type = split[0]
                    var mediaUri: Uri? = null
                    when {
                        IMAGE == type -> {
                            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        }
                        VIDEO == type -> {
                            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        }
                        AUDIO == type -> {
                            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        "document" == type -> {
                            mediaUri = MediaStore.Files.getContentUri("external")
                        }
                    }

                    LogUtils.d("documentId: ${DocumentsContract.getDocumentId(uri)}," +
                            "MediaType: $type, MediaUri: ${mediaUri}")

                    // An unrecognised type leaves mediaUri null, so this branch yields null
                    // without querying.
                    mediaUri?.let { contentUri ->
                        getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                    }
                }
                else -> {
                    null
                }
            }
        } else if ("content".equals(uri.scheme, true)) {
            LogUtils.d("Content schema")
            // Other content Uris are queried directly for their DATA column, with no selection.
            getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, true)) {
            LogUtils.d("File schema")
            // File Uris already carry the filesystem path.
            uri.path
        } else {
            null
        }

        LogUtils.d("File path is $filePath")
        return filePath
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return DOCUMENT_EXTERNAL_STORAGE == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return DOCUMENT_DOWNLOAD == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return DOCUMENT_MEDIA == uri.authority
    }

    /**
     * Reads the DATA column of the first row. A null cursor fails the !! check, and the catch
     * turns that into null like any other failure.
     */
    @SuppressLint("Recycle")
    private fun getDataColumn(
            context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?
    ): String? {
        LogUtils.d("getDataColumn:")
        val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
        try {
            // use closes the cursor even when the block returns early.
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)!!.use {
                return if (it.moveToFirst()) {
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            LogUtils.e("getDataColumn - exception:$e")
            return null
        }
    }

    /**
     * Same lookup as getDataColumn, but it reads DISPLAY_NAME and logs failures at debug level.
     */
    private fun getDisplayNameColumn(
            context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?
    ): String? {
        LogUtils.d("getDisplayNameColumn:")
        val projection = arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME)
        try {
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)!!.use {
                return if (it.moveToFirst()) {
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            LogUtils.d("getDisplayNameColumn - exception:$e")
            return null
        }
    }

    /**
     * Creates parentFolder and then parentFolder/appFolder. The mkdirs results are ignored, and
     * only the later exists checks decide the outcome. For example, "/data/x" and "y" return
     * "/data/x/y", and "" means either level couldn't be made.
     */
    fun createFolder(parentFolder: String, appFolder: String): String {
        LogUtils.d("ParentFolder is $parentFolder and appFolder is $appFolder")
        parentFolder.let {
            val parent = File(it)
            if (!parent.exists()) {
                parent.mkdirs()
                LogUtils.d("$parent parent folder is created successfully")
            }
            // If the parent still doesn't exist, the child is never attempted.
            if (parent.exists()) {
                appFolder.let {
                    val child = File("$parentFolder/$appFolder")
                    if (!child.exists()) {
                        child.mkdirs()
                        LogUtils.d("$child child folder is created successfully")
                    }
                    if (child.exists()) {
                        LogUtils.d("$child is available to use")
                        return child.toString()
                    }
                }
            }
        }
        return ""
    }

    /**
     * Single-directory form: it calls mkdirs on the whole path and returns it if it exists
     * afterward, otherwise "".
     */
    fun createFolder(folder: String): String {
        LogUtils.d("File transfer folder is $folder")
        folder.let {
            val file = File(it)
            if (!file.exists()) {
                file.mkdirs()
                LogUtils.d("$file folder is created successfully")
            }
            if (file.exists()) {
                LogUtils.d("$file is available to use")
                return file.toString()
            }
        }
        return ""
    }
}
