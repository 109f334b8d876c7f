// Stand-in for the host application's log, which can't be had here: it prints.
package com.belteza.api.ui.helpers;

public class LogHelper {

    public static void logError(Class<?> source, StackTraceElement[] stackTrace) {
        System.err.println("Error in " + source.getName());
        for (StackTraceElement element : stackTrace) {
            System.err.println("\tat " + element);
        }
    }

    public static void logMessage(String message) {
        System.out.println(message);
    }
}
