package app.util;

import java.io.File;

/**
 * Class system util used by the sheet program.
 */
public class SystemUtil {
    static boolean uofEnabled;
    static String tempDirectory = new File(System.getProperty("java.io.tmpdir")).getPath() + File.separator;

    public static boolean isUofEnabled() {
        return uofEnabled;
    }

    public static String getTempDirectory() {
        return tempDirectory;
    }

    /** Copies the file at the http or ftp address to tempFile (BookFile.fetch); false when it can't be read. */
    public static boolean download(String sourceUrl, String tempFile) {
        File fetched = app.persist.BookFile.fetch(sourceUrl);
        try {
            return fetched != null && java.nio.file.Files.move(fetched.toPath(), new File(tempFile).toPath()) != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static String detectCharset(File textFile) {
        return null;
    }
}
