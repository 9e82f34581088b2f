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

    /** "UTF-16" for a text file that starts with its byte order mark (as TextExporter writes it), else null: the default charset. */
    public static String detectCharset(File textFile) {
        try (java.io.InputStream in = new java.io.FileInputStream(textFile)) {
            int mark = in.read() << 8 | in.read();
            return mark == 0xFFFE || mark == 0xFEFF ? "UTF-16" : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
