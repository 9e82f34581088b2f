package app.opendialog;

import java.io.File;

/**
 * What the file dialogs remember from one use to the next: the folder shown, the last path
 * chosen and the name of the last file type picked.
 */
public final class FileDialogState {

    /** The description of the file type picked last, or null. */
    public static String lastFilterName;

    private static String currentDirectory = System.getProperty("user.home");
    private static String lastPath;

    private FileDialogState() {
    }

    public static String getCurrentDirectory() {
        return currentDirectory;
    }

    public static void setCurrentDirectory(String dir) {
        currentDirectory = dir;
    }

    /** The path chosen last (the file, or the folder shown when none was chosen). */
    public static String getLastPath() {
        return lastPath != null ? lastPath : currentDirectory;
    }

    public static void setLastPath(String path) {
        lastPath = path;
    }

    /** Forgets the file type and path chosen (the folder shown is kept). */
    public static void reset() {
        lastFilterName = null;
        lastPath = null;
    }

    /** The text shown in the name box for a path: the name alone when it lies in the folder shown. */
    public static String toDisplayText(String path) {
        File f = new File(path);
        if (currentDirectory != null && f.getParent() != null
                && new File(f.getParent()).getAbsolutePath().equals(new File(currentDirectory).getAbsolutePath())) {
            return f.getName();
        }
        return path;
    }
}
