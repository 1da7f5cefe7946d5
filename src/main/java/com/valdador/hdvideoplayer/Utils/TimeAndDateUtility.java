package com.valdador.hdvideoplayer.Utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class has utility methods to show times, dates and sizes in a readable way
 */

public class TimeAndDateUtility {

    /**
     * A date in the device's medium form, e.g. "Jul 14, 2017"
     */
    public static String humanReadableDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /**
     * "mm:ss", or "h:mm:ss" when there are hours, as the player's clock shows it
     */
    public static String parseTimeFromMilliseconds(String millis) {
        long totalSeconds = Long.parseLong(millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Sizes in powers of 1000 (kB, MB...) when si, else in powers of 1024 (KiB, MiB...)
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

}
