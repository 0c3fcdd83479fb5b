/*
 * Logging entry points whose bodies are empty, so every call does nothing.
 */
package com.elnenor.utils;

import androidx.annotation.NonNull;

public class LogUtils
{
	public static void logInfo(@NonNull String info)
	{
	}

	public static void logInfoWithTag(String tag,String info){
	}

	public static void logError(@NonNull String info)
	{
	}

	public static void logErrorWithTag(String tag,String info){
	}
}
