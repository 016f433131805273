/*
 * Reads and writes whole text files in the app's private file storage through the injected
 * application context, as a single shared instance. writeToFile replaces a file's contents with
 * the given string. readFromFile returns the contents with line breaks removed, so writing and
 * then reading a file drops its newlines. Read failures are logged and give an empty string
 * instead of throwing.
 */
package com.lenovo.hec.companionapp.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class FileIOHelper @Inject constructor(
    @ApplicationContext val context: Context
) {

    fun writeToFile(fileName: String, params: String) {
        // The file is opened outside the try, so a failure to open it reaches the caller instead
        // of being logged.
        val outputStreamWriter = OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))
        try {
            outputStreamWriter.write(params)
            outputStreamWriter.flush()
        } catch (e: IOException) {
            Timber.e("File write failed: $e")
        } finally {
            outputStreamWriter.close()
        }
    }

    fun readFromFile(fileName: String): String {
        var ret = ""
        var inputStream: InputStream? = null
        try {
            inputStream = context.openFileInput(fileName)
            if (inputStream != null) {
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                val stringBuilder = StringBuilder()
                var line = bufferedReader.readLine()
                // readLine strips line endings, and the lines are joined with nothing between
                // them, so "a\nb" reads back as "ab".
                while (line != null) {
                    stringBuilder.append(line)
                    line = bufferedReader.readLine()
                }
                ret = stringBuilder.toString()
            }
        } catch (e: FileNotFoundException) {
            Timber.e("File not found: $e")
        } catch (e: IOException) {
            Timber.e("Can not read file: $e")
        } finally {
            // Closing in finally releases the stream on success and on failure; the reader
            // wrappers sit on this same stream.
            inputStream?.close()
        }
        return ret
    }
}
