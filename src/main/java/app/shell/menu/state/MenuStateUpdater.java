package app.shell.menu.state;

/**
 * Class menu state updater used by the sheet program.
 */
public class MenuStateUpdater {
    public static void updateAfterSelectAll() {
    }

    public static void updateAfterDelete() {
    }
}
