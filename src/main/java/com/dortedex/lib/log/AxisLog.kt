package com.dortedex.lib.log

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logs through android.util.Log, tagged with the calling class; once file logging is enabled, every line
 * is also appended to a log file in the app's files dir, which shareLog hands to a share intent.
 */
object AxisLog {

    interface OnShareLogCallback {
        fun onSuccess(intent: Intent)
        fun onFailure()
    }

    private const val LOG_DIR = "logs"
    private const val LOG_FILE = "app_log.txt"
    private const val MAX_FILE_SIZE = 2L * 1024 * 1024
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private var logFile: File? = null

    @JvmStatic
    fun enableFileLogging(context: Context) {
        val dir = File(context.filesDir, LOG_DIR)
        dir.mkdirs()
        logFile = File(dir, LOG_FILE)
    }

    @JvmStatic
    fun v(message: String?) = log(Log.VERBOSE, message, null)

    @JvmStatic
    fun d(message: String?) = log(Log.DEBUG, message, null)

    @JvmStatic
    fun d(message: String?, throwable: Throwable?) = log(Log.DEBUG, message, throwable)

    @JvmStatic
    fun w(message: String?) = log(Log.WARN, message, null)

    @JvmStatic
    fun e(message: String?) = log(Log.ERROR, message, null)

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) = log(Log.ERROR, message, throwable)

    /** Logs the exception's class and message only. */
    @JvmStatic
    fun exception(throwable: Throwable?) = log(Log.ERROR, throwable.toString(), null)

    @JvmStatic
    fun exceptionWithStackTrace(throwable: Throwable?) = log(Log.ERROR, throwable.toString(), throwable)

    /** Builds an ACTION_SEND intent for the log file, through the FileProvider `<package>.logprovider`. */
    @JvmStatic
    fun shareLog(activity: Activity, callback: OnShareLogCallback) {
        val file = logFile
        if (file == null || !file.exists()) {
            callback.onFailure()
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".logprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            callback.onSuccess(Intent.createChooser(intent, null))
        } catch (e: IllegalArgumentException) {
            Log.e(tag(), "Log file not shareable", e)
            callback.onFailure()
        }
    }

    private fun log(priority: Int, message: String?, throwable: Throwable?) {
        val tag = tag()
        val text = if (throwable != null) message + '\n' + Log.getStackTraceString(throwable) else message.toString()
        Log.println(priority, tag, text)
        logFile?.let { appendToFile(it, priority, tag, text) }
    }

    @Synchronized
    private fun appendToFile(file: File, priority: Int, tag: String, text: String) {
        try {
            // Starts over when the file is full, so that it never outgrows the phone.
            if (file.length() > MAX_FILE_SIZE) file.delete()
            file.appendText("${timeFormat.format(Date())} ${"??VDIWEA"[priority]}/$tag: $text\n")
        } catch (e: Exception) {
            Log.e("AxisLog", "Could not write log file", e)
        }
    }

    /** The simple name of the class that called AxisLog. */
    private fun tag(): String {
        val caller = Throwable().stackTrace.firstOrNull { it.className != AxisLog::class.java.name }
        return caller?.className?.substringAfterLast('.')?.substringBefore('$') ?: "AxisLog"
    }
}
