package app.datasource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers of the data-source import.
 */
public class DataSourceUtil {

    private DataSourceUtil() {
    }

    /**
     * The folder of the user's data-source settings (JDBC drivers, sources, saved queries), ending
     * with a separator: callers append names with or without one.
     */
    public static String getConfigDirectory() {
        return emo.system.SystemPaths.getPath(emo.system.SystemPaths.USER_DATA) + File.separator;
    }

    /** The whole text of {@code file} in {@code charsetName} (the default charset when null or unknown); null when unreadable. */
    public static String readText(File file, String charsetName) {
        Charset charset;
        try {
            charset = charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            charset = Charset.defaultCharset();
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), charset);
        } catch (IOException e) {
            return null;
        }
    }
}
