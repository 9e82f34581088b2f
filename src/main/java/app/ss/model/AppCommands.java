package app.ss.model;

/**
 * Class app commands used by the sheet program.
 */
public class AppCommands {
    String statusText;

    public void updateState() {
    }

    public void setStatusText(String stringValue) {
        this.statusText = stringValue;
    }
}
