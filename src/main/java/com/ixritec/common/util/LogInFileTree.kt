/*
 * A Timber tree that passes every log call to logcat and also appends ERROR-priority messages,
 * with a timestamp, to a file under the app's files directory. Creating a tree sets the log
 * directory in the companion object. getLogsText reads that same file back, so it can only find
 * the file after an instance has been created.
 */
package com.ixritec.common.util

import android.util.Log
import com.ixritec.common.gui.IxriTecApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

class LogInFileTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        Log.println(priority, tag, message)
        // Only the message text goes into the file; the tag and the throwable are not written.
        if (priority == Log.ERROR)
            try {
                val logDirectory = File(LOGS_DIR).apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }

                // createNewFile leaves an existing file untouched, so entries build up across
                // calls.
                val logFile = File(logDirectory, LOGS_FILENAME).apply { createNewFile() }

                if (logFile.exists()) {
                    val sdf = SimpleDateFormat("dd-MM-yyyy||HH:mm")
                    val currentDateandTime = sdf.format(Date(System.currentTimeMillis()))

                    // Append mode keeps earlier entries, and each entry ends with a blank line.
                    FileOutputStream(logFile, true).use { fileOutputStream ->
                        fileOutputStream.write("/E: $currentDateandTime $message\n\n".toByteArray())
                    }
                }
            } catch (e: IOException) {
                Log.println(Log.ERROR, "FileLogTree", "Error while logging into file: $e")
            }
    }

    companion object {
        // Set once a tree instance is created
        var LOGS_DIR = ""
            private set

        val LOGS_FILENAME = "logs.txt"

        fun getLogsText(): String = try {
            val logDirectory = File(LOGS_DIR)
            val logFile = File(logDirectory, LOGS_FILENAME)
            logFile.readText()
        } catch (e: Exception) {
            "EMPTY: $e"
        }
    }

    init {
        Companion.LOGS_DIR = IxriTecApplication.context.filesDir.toString() +
                File.separator + "logs"
    }
}
