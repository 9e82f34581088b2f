package app.opendialog;

import java.io.File;

/**
 * File helpers of the file dialogs.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** True when the file is a folder; {@code info} is a workspace entry that can say so instead. */
    public static boolean isDirectory(File file, Object info) {
        if (info instanceof emo.net.SimpleFileinfo) {
            return ((emo.net.SimpleFileinfo) info).isFolder();
        }
        return file != null && file.isDirectory();
    }
}
