/*
 * Logging entry points whose bodies are empty, so calls do nothing.
 */
package com.prilavia.academy.util;

public class LogUtils {
    public static void logInfo(String name, String info) {
    }

    public static void logDebug(String name, String mes) {
    }
}
