/*
 * Appends each log line to a rotating set of text files in a "logs" folder under the app's
 * external files directory. The active file is the one whose name starts with UnityLog0. When that
 * file reaches the size cap, rotateLogs moves every numbered file up one index and drops the
 * highest, and a new UnityLog0 file named with the current time is started. Each intercept call
 * repeats the directory lookup, the size check and the open, append and close steps, so no file
 * handle is kept between calls.
 */
package com.lenovo.hecplatform.sdk.plugin.log

import android.content.Context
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

    /**
     * HLog.onDump calls this inside a block synchronized on HLog, so lines from different threads
     * are written one at a time.
     */
    override fun intercept(logType: HLog.LogType, tag: String, msg: String) {
        appendLogToFile(logType, tag, msg)
    }

    private fun appendLogToFile(type: HLog.LogType, tag: String, message: String) {
        val logsDirPath = context.getExternalFilesDir(null)?.absolutePath + File.separator + LOG_SUB_DIR
        val logsDir = File(logsDirPath)
        logsDir.mkdir()
        val files = findFiles(logsDir, String.format(LOG_FILE_NAME_HEAD, 0))
        // If no UnityLog0 file exists yet, a new time-stamped name is made; otherwise the first
        // match in the listing is reused.
        val fileName = when {
            files.isNullOrEmpty() -> generateNewFileName(logsDirPath)
            else -> files[0].path
        }
        // Rotation runs before the write, so the line that finds the file full goes into the new
        // UnityLog0 file.
        val logFileName = when (isLastFull(fileName)) {
            true -> {
                rotateLogs(logsDirPath)
                generateNewFileName(logsDirPath)
            }
            false -> fileName
        }
        // If getLogFile returns null because creation failed, this line is dropped.
        getLogFile(logFileName)?.run {
            try {
                BufferedWriter(FileWriter(this, true)).use { bw ->
                    bw.append(prepareLogMessage(type, tag, message))
                    bw.newLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "Cannot append a log: $e")
            }
        }
    }

    private fun findFiles(dir: File, query: String) = dir.listFiles { _, name -> name.startsWith(query) }

    private fun generateNewFileName(logsDirPath: String): String {
        val sdf = SimpleDateFormat(LOG_FILE_NAME_TIME_FORMAT, Locale.getDefault())
        val currentDateAndTime = sdf.format(Date())
        // Produces a name such as <logsDir>/UnityLog0_<HH_mm_ss___dd-MM-yyyy>.txt, with index 0
        // because new files only take the active slot.
        return String.format(LOG_FORMAT_FULL_NAME, logsDirPath, File.separator, 0, currentDateAndTime)
    }

    /**
     * Returns the existing file or creates it; the result is null only when creation throws.
     */
    private fun getLogFile(logFileName: String) = File(logFileName).run {
        var file: File? = null
        if (exists()) {
            file = this
        } else {
            try {
                createNewFile()
                file = this
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "Cannot create a log file: $e")
            }
        }
        return@run file
    }

    /**
     * The integer division by 1024 sets the cap at 5 * 1024 KB: 5,242,880 bytes counts as full,
     * while 5,242,879 bytes does not. A missing file is never full.
     */
    private fun isLastFull(logFileName: String) = File(logFileName).run {
        exists() && length() / KILO_BYTES >= LOG_FILE_MAX_SIZE_IN_KILOBYTES
    }

    /**
     * With LOG_FILE_AMOUNT 9, UnityLog9 is deleted, then UnityLog8 becomes UnityLog9, and so on
     * down to UnityLog0 becoming UnityLog1, which leaves at most ten files, indices 0 to 9. The
     * descending order matters: moving 0 to 1 before index 1 is handled would let the prefix
     * search for UnityLog1 pick up the file that was just moved.
     */
    private fun rotateLogs(logsDirPath: String) {
        val logsDir = File(logsDirPath)
        deleteLastFiles(logsDir)
        for (i in LOG_FILE_AMOUNT - 1 downTo 0) {
            val fileInSourcePath = String.format(LOG_FILE_NAME_HEAD, i)
            findFile(logsDir, fileInSourcePath)?.run {
                val sourcePath = this.path
                val destinationPath = String.format(LOG_FILE_NAME_HEAD, i + 1).let {
                    // Only the UnityLog<i> prefix changes, so UnityLog3_<time>.txt becomes
                    // UnityLog4_<time>.txt and keeps its time stamp.
                    val name = this.name.replace(fileInSourcePath, it)
                    String.format("%s%s%s", logsDirPath, File.separator, name)
                }
                try {
                    Files.move(Paths.get(sourcePath), Paths.get(destinationPath), StandardCopyOption.REPLACE_EXISTING)
                } catch (e: IOException) {
                    Log.e(TAG, "Log files rotation exception: $e")
                }
            }
        }
    }

    /**
     * Removes every file at the highest index, so the move of UnityLog8 lands in a free slot.
     */
    private fun deleteLastFiles(dir: File) {
        val lastFileFilter = String.format(LOG_FILE_NAME_HEAD, LOG_FILE_AMOUNT)
        (dir.listFiles { _, name -> name.startsWith(lastFileFilter) } as Array<File>).forEach {
            it.delete()
        }
    }

    private fun findFile(dir: File, query: String): File? {
        val files = dir.listFiles { _, name -> name.startsWith(query) } as Array<File>
        return if (files.isEmpty()) null else files[0]
    }

    /**
     * Builds "<time> <pid>-<tid> <type letter> <tag>: <message>", for example "<time> 1234-1250 E
     * PluginSDK:Foo: failed".
     */
    private fun prepareLogMessage(type: HLog.LogType, tag: String, message: String): String {
        val sdf = SimpleDateFormat(LOG_TIME_FORMAT, Locale.getDefault())
        val time = sdf.format(Date())
        val pidTid = String.format(PID_TID_FORMAT, android.os.Process.myPid(), android.os.Process.myTid())
        return String.format(LOG_FORMAT, time, pidTid, type.type, tag, message)
    }

    companion object {
        private const val LOG_SUB_DIR = "logs"
        private const val KILO_BYTES = 1024
        private const val LOG_FILE_AMOUNT = 9
        private const val LOG_FILE_MAX_SIZE_IN_KILOBYTES = 5 * KILO_BYTES
        private const val LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val LOG_FILE_NAME_HEAD = "UnityLog%d"
        private const val LOG_FILE_NAME_TIME_FORMAT = "HH_mm_ss___dd-MM-yyyy"
        private const val LOG_FILE_NAME_TEMPLATE = "${LOG_FILE_NAME_HEAD}_%s.txt"
        private const val LOG_FORMAT_FULL_NAME = "%s%s$LOG_FILE_NAME_TEMPLATE"
        private const val LOG_FORMAT = "%s %s %s %s: %s"
        private const val PID_TID_FORMAT = "%s-%s"
    }
}
