/*
 * Appends each log record as one line to a rotating set of text files in a "logs" folder under the
 * app's external files directory. Each write looks up the current file by its "UnityLog0" prefix,
 * or makes a new timestamped name when none exists. When that file is full, rotateLogs shifts each
 * numbered file up by one and drops index 9, and a fresh index-0 file is started. A file is opened
 * in append mode for each record and closed after it. HLog calls intercept while holding its own
 * lock, so these steps don't interleave across its callers.
 */
package com.lenovo.hecplatform.sdk.app.log

import android.content.Context
import android.os.Process
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileDumpInterceptor(private val context: Context) : LogInterceptor {
    private val TAG = FileDumpInterceptor::class.simpleName

    companion object {
        private const val KILO_BYTES = 1024
        private const val LOG_FILE_MAX_SIZE_IN_KILOBYTES = 5 * 1024 // 5Mb
        /**
         * Only the index-9 deletion uses this; rotateLogs counts 8 down to 0 itself, so up to ten
         * numbered files, 0 through 9, can exist at once.
         */
        private const val LOG_FILE_AMOUNT = 9
        private const val LOG_SUB_DIR = "logs"
        /**
         * The %d slot is the rotation index: writes only ever go to index 0, and higher numbers
         * are older files.
         */
        private const val LOG_FILE_NAME_HEAD = "UnityLog%d"
        private const val LOG_FORMAT = "%s %s %s %s: %s"
        private const val PID_TID_FORMAT = "%s-%s"
        private const val LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val LOG_FILE_NAME_TIME_FORMAT = "HH_mm_ss___dd-MM-yyyy"
        private const val LOG_FILE_NAME_TEMPLATE =
            LOG_FILE_NAME_HEAD + "_%s.txt"
    }

    override fun intercept(
        logType: HLog.LogType,
        tag: String,
        msg: String
    ) {
        appendLogToFile(logType, tag, msg)
    }

    private fun appendLogToFile(
        type: HLog.LogType,
        tag: String,
        message: String
    ) {
        val logsDirPath =
            context.getExternalFilesDir(null)?.absolutePath + File.separator + LOG_SUB_DIR

        val hecLogsDir = File(logsDirPath)
        hecLogsDir.mkdir()

        val last = LOG_FILE_NAME_HEAD.format(0)
        val files = findFiles(hecLogsDir, last)
        var fileName = if (files.isNullOrEmpty()) {
            generateNewFileName(logsDirPath)
        } else {
            files[0].path
        }

        // Rotation runs before the write, so the record that finds the file full goes into the new
        // index-0 file and the old one becomes index 1.
        if (isLastFull(fileName)) {
            rotateLogs(logsDirPath)
            fileName = generateNewFileName(logsDirPath)
        }

        // The record is dropped, with the error logged, if the file cannot be created or written.
        getLogFile(fileName)?.let {
            try {
                BufferedWriter(FileWriter(it, true)).use { bw ->
                    bw.append(prepareLogMessage(type, tag, message))
                    bw.newLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "Cannot append a log: $e")
            }
        }
    }

    private fun findFiles(root: File, query: String) = root.listFiles { _, name -> name.startsWith(query) }

    private fun generateNewFileName(logsDirPath: String?): String? {
        val timeStampName = SimpleDateFormat(LOG_FILE_NAME_TIME_FORMAT, Locale.getDefault()).format(Date())
        // Gives names such as <logsDirPath>/UnityLog0_<time>.txt; the index is fixed at 0 because
        // a new file always starts the chain.
        return ("%s%s" + LOG_FILE_NAME_TEMPLATE).format(logsDirPath, File.separator, 0, timeStampName)
    }

    private fun getLogFile(logFileName: String?): File? {
        val logFile = File(logFileName)
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "Cannot create a log file: $e")
                return null
            }
        }
        return logFile
    }

    private fun isLastFull(logFileName: String?): Boolean {
        val logFile = File(logFileName)
        return if (logFile.exists()) {
            // Integer division in whole kilobytes: 5,242,880 bytes gives 5120 and counts as full,
            // while 5,242,879 bytes gives 5119 and does not.
            logFile.length() / KILO_BYTES >= LOG_FILE_MAX_SIZE_IN_KILOBYTES
        } else {
            false
        }
    }

    private fun rotateLogs(logsDirPath: String?) {
        val hecLogsDir = File(logsDirPath)

        deleteLastFiles(hecLogsDir)

        // Counting down moves 8 to 9 before 7 to 8, so no rename overwrites a file that has not
        // moved yet. A failed move is logged and the loop goes on.
        for (i in 8 downTo 0) {
            val suspectedLogMask = String.format(LOG_FILE_NAME_HEAD, i)
            val logFile = findFile(hecLogsDir, suspectedLogMask)
            logFile?.let {
                val sourcePath = it.path
                val newLogNumber = i + 1
                val newLogMask = LOG_FILE_NAME_HEAD.format(newLogNumber)
                // Only the prefix changes, so UnityLog3_<time>.txt becomes UnityLog4_<time>.txt
                // and keeps its timestamp.
                val newFileName = it.name.replace(suspectedLogMask, newLogMask)
                val destinationPath = "$logsDirPath${File.separator}$newFileName"
                try {
                    val source = Paths.get(sourcePath)
                    val destination = Paths.get(destinationPath)
                    Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING)
                } catch (e: IOException) {
                    Log.e(TAG, "Log files rotation exception: $e")
                }
            }
        }
    }

    private fun deleteLastFiles(hecLogsDir: File) {
        val logMask = LOG_FILE_NAME_HEAD.format(LOG_FILE_AMOUNT)
        val files = hecLogsDir.listFiles { _, name -> name.startsWith(logMask) }!!
        for (file in files) {
            file.delete()
        }
    }

    private fun findFile(root: File, query: String): File? {
        val files = root.listFiles { _, name -> name.startsWith(query) }!!
        return if (files.isEmpty()) null else files[0]
    }

    private fun prepareLogMessage(type: HLog.LogType, tag: String, message: String): String {
        val time = SimpleDateFormat(LOG_TIME_FORMAT, Locale.getDefault()).format(Date())
        // A line reads time, pid-tid, level letter, tag and message, for example "<time> 1234-5678
        // E AppSDK:Foo: text".
        val pidTid = PID_TID_FORMAT.format(Process.myPid(), Process.myTid())
        return LOG_FORMAT.format(time, pidTid, type.type, tag, message)
    }
}
