/*
 * Filters log messages against one level that the whole process shares, and writes those that pass
 * to Android's Log, framed between dashed lines. log maps each android.util.Log priority to the
 * LogLevel settings that allow it, and passes the throwable on when one is given.
 */
package com.pelrivo.android.saw.library.mediaplayer.log;

import android.util.Log;

import com.pelrivo.android.saw.library.podcast.download.downloadButton.LogLevel;

public class PlayerLogger
{

	public static void log( int logLevel, String tag, String message, Throwable throwable )
	{

		// Wrapping the message between two dashed lines makes multi-line entries stand out in
		// logcat.
		String embellishedMessage = 
				"------------------------------------------------------------\n"
				+ message
				+ "\n------------------------------------------------------------";

		// DEBUG and VERBOSE need FULL, INFO and WARN need FULL or BASIC, and ERROR also passes
		// under ERRORS_ONLY; any other level setting drops all of them.
		switch( logLevel )
		{
			case Log.DEBUG:
				if( PlayerLogger.logLevel == LogLevel.FULL )
				{
					if( throwable == null )
					{
						android.util.Log.d( tag, embellishedMessage );
					}

					else
					{
						android.util.Log.d( tag, embellishedMessage, throwable );
					}
				}
				break;
			case Log.INFO:
				if( ( PlayerLogger.logLevel == LogLevel.FULL ) || ( PlayerLogger.logLevel == LogLevel.BASIC ) )
				{
					if( throwable == null )
					{
						android.util.Log.i( tag, embellishedMessage );
					}

					else
					{
						android.util.Log.i( tag, embellishedMessage, throwable );
					}
				}
				break;
			case Log.VERBOSE:
				if( PlayerLogger.logLevel == LogLevel.FULL )
				{
					if( throwable == null )
					{
						android.util.Log.v( tag, embellishedMessage );
					}

					else
					{
						android.util.Log.v( tag, embellishedMessage, throwable );
					}
				}
				break;
			case Log.ERROR:
				if( ( PlayerLogger.logLevel == LogLevel.FULL ) || ( PlayerLogger.logLevel == LogLevel.BASIC) || ( PlayerLogger.logLevel == LogLevel.ERRORS_ONLY ))
				{

					if( throwable == null )
					{
						android.util.Log.e( tag, embellishedMessage );
					}

					else
					{
						android.util.Log.e( tag, embellishedMessage, throwable );
					}
				}
				break;
			case Log.WARN:
				if( ( PlayerLogger.logLevel == LogLevel.FULL ) || ( PlayerLogger.logLevel == LogLevel.BASIC ) )
				{
					if( throwable == null )
					{
						android.util.Log.w( tag, embellishedMessage );
					}

					else
					{
						android.util.Log.w( tag, embellishedMessage, throwable );
					}
				}
				break;
			// Other priorities, such as Log.ASSERT, are dropped without any output.
			default: break;

		}

	}

	/**
	 * Current {@link LogLevel}
	 */
	private static LogLevel logLevel = LogLevel.FULL;

	/**
	 * Returns current {@link LogLevel} setting
	 * 
	 * @return current {@link LogLevel}
	 */
	public LogLevel getLogLevel()
	{
		return logLevel;
	}

	/**
	 * Sets the actual {@link LogLevel}
	 * 
	 * @param logLevel Desired LogLevel
	 */
	public void setLogLevel( LogLevel logLevel )
	{
		// The field is static, so this instance method changes the level for every caller of
		// PlayerLogger.
		PlayerLogger.logLevel = logLevel;
	}



}
