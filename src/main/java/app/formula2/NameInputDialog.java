package app.formula2;

/**
 * Class name input dialog used by the sheet program.
 */
public class NameInputDialog {
    public Object nameField;
    boolean oK;

    public void show() {
    }

    public boolean isOK() {
        return oK;
    }
}
