package com.syrolix.util;

/**
 * Naming and formatting utilities
 */
public class NameUtils {

    /**
     * A URI-safe version of a name: each character other than letters, digits, '.', '-' and '_' becomes '_'
     */
    public static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * A duration in milliseconds as hours, minutes and seconds, such as "1h 2m 3.456s"
     */
    public static String formatDuration(long millis) {
        long hours = millis / 3600000;
        long minutes = (millis / 60000) % 60;
        String seconds = String.format("%d.%03ds", (millis / 1000) % 60, millis % 1000);
        return (hours > 0 ? hours + "h " : "") + (hours > 0 || minutes > 0 ? minutes + "m " : "") + seconds;
    }
}
