package app.ss.model;

/**
 * Class app commands used by the sheet program.
 */
public class AppCommands {
    public void updateState() {
    }
}
