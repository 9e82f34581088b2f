package app.formula2;

import emo.system.AppContext;

/**
 * Class name input dialog used by the sheet program.
 */
public class NameInputDialog {
    public Object nameField;
    boolean oK;
    AppContext appContext;
    String stringValue;

    public NameInputDialog() {
    }

    public NameInputDialog(AppContext appContext, String stringValue) {
        this.appContext = appContext;
        this.stringValue = stringValue;
    }

    public void show() {
    }

    public boolean isOK() {
        return oK;
    }
}
