package app.formula2;

import emo.system.AppContext;

/**
 * Class name input dialog used by the sheet program.
 */
public class NameInputDialog {
    public Object nameField;
    boolean oK;
    AppContext appContext;
    String candidate;

    public NameInputDialog() {
    }

    public NameInputDialog(AppContext appContext, String candidate) {
        this.appContext = appContext;
        this.candidate = candidate;
    }

    public void show() {
    }

    public boolean isOK() {
        return oK;
    }
}
