/*
 * Offers tagged, exception and message logging calls whose bodies are empty, so they output
 * nothing.
 */
package app.util;

/**
 * 日志（空实现）
 */
public class Logger {
    public static void logTaggedMessage(String tag, String msg) {
    }

    public static void logException(Exception preException) {
    }

    public static void logMessage(String message) {
    }
}
