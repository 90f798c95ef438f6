// Stand-in for the consent SDK's logging (Logger, DefaultLogger, LogWriter), which no registry serves.
package com.usercentrics.sdk.log

import android.util.Log
import com.usercentrics.sdk.models.common.LoggerLevel

public interface Logger {
    public fun log(message: String)
    public fun debug(message: String)
    public fun warning(message: String)
    public fun error(message: String, cause: Throwable? = null)
}

/** Writes to logcat under one tag. */
public open class LogWriter {
    public open fun write(priority: Int, message: String, cause: Throwable? = null) {
        if (cause != null) Log.println(priority, TAG, message + "\n" + Log.getStackTraceString(cause))
        else Log.println(priority, TAG, message)
    }

    private companion object {
        const val TAG = "ConsentSdk"
    }
}

/** Passes on the messages the level lets through: ERROR < WARNING < DEBUG; NONE passes nothing. */
public class DefaultLogger(private val level: LoggerLevel, private val writer: LogWriter) : Logger {
    override fun log(message: String): Unit = write(LoggerLevel.DEBUG, Log.INFO, message, null)
    override fun debug(message: String): Unit = write(LoggerLevel.DEBUG, Log.DEBUG, message, null)
    override fun warning(message: String): Unit = write(LoggerLevel.WARNING, Log.WARN, message, null)
    override fun error(message: String, cause: Throwable?): Unit = write(LoggerLevel.ERROR, Log.ERROR, message, cause)

    private fun write(needed: LoggerLevel, priority: Int, message: String, cause: Throwable?) {
        if (level != LoggerLevel.NONE && level.ordinal >= needed.ordinal) writer.write(priority, message, cause)
    }
}
