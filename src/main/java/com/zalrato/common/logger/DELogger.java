/*
 * Sends trace lines to the Android log, with the given class name as tag and each message prefixed
 * by the method name; traces go at info level, exceptions at error level with their stack trace.
 */
package com.zalrato.common.logger;

import android.util.Log;

/**
 * Writes debug traces to the log, tagged with the calling class.
 */
public final class DELogger {

    public static void infoBegin(String className, String methodName) {
        Log.i(className, methodName + ": begin");
    }

    public static void info(String className, String methodName, String message) {
        Log.i(className, methodName + ": " + message);
    }

    public static void info(String className, String methodName, String key, String value) {
        Log.i(className, methodName + ": " + key + " = " + value);
    }

    public static void log(String className, String methodName, Exception exception) {
        Log.e(className, methodName, exception);
    }
}
