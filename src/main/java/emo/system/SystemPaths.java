package emo.system;

import java.io.File;

/**
 * The program's folders by number: 0 the user's documents folder (the default folder of the
 * file dialogs), 4 the program's folder for user settings. The settings folder is
 * "~/.spreadsheet" unless the system property "emo.home" names another.
 */
public final class SystemPaths {

    public static final int DOCUMENTS = 0;
    public static final int USER_DATA = 4;

    private SystemPaths() {
    }

    public static String getPath(int id) {
        String home = System.getProperty("user.home");
        switch (id) {
            case DOCUMENTS: {
                File docs = new File(home, "Documents");
                return docs.isDirectory() ? docs.getPath() : home;
            }
            case USER_DATA:
                return System.getProperty("emo.home", new File(home, ".spreadsheet").getPath());
            default:
                return home;
        }
    }
}
