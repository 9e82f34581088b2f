package app.util;

import java.io.File;

/**
 * Class system util used by the sheet program.
 */
public class SystemUtil {
    static boolean uofEnabled;
    static String tempDirectory;

    public static boolean isUofEnabled() {
        return uofEnabled;
    }

    public static String getTempDirectory() {
        return tempDirectory;
    }

    public static boolean download(String sourceUrl, String tempFile) {
        return false;
    }

    public static String detectCharset(File textFile) {
        return null;
    }
}
