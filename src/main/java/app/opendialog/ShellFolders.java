package app.opendialog;

import java.io.File;

/**
 * The special folders of the desktop shell. The network neighbourhood (hosts named by UNC paths)
 * belongs to another operating system: on this one nothing is loaded and no host is known.
 */
public final class ShellFolders {

    private ShellFolders() {
    }

    /** True when the shell's network folders are available (Windows only). */
    public static boolean isLoad() {
        return File.separatorChar == '\\';
    }

    /** True when the network neighbourhood lists the host. */
    public static boolean hasNetName(String host) {
        return isLoad() && host != null && new File("\\\\" + host).exists();
    }

    /** The desktop folder of the user. */
    public static File getDesktopDir() {
        return new File(System.getProperty("user.home"), "Desktop");
    }
}
