package app.util;

/**
 * Class doc util used by the sheet program.
 */
public class DocUtil {
    public static int getFileType(String stringValue) {
        return 0;
    }

    public static void refresh(Object objectValue) {
    }
}
