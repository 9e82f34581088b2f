package emo.file.io.newbook;

/**
 * The new dialog of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class NewDialog {
    private Object mainControl;
    private Object frame;
    private boolean trueValue;
    public NewDialog(Object a0, Object a1, boolean a2, String a3) {
        this.mainControl = a0;
        this.frame = a1;
        this.trueValue = a2;
    }
}
