package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class scheme edit dialog used by the sheet program.
 */
public class SchemeEditDialog {
    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;
    String stringValue;

    public SchemeEditDialog() {
    }

    public SchemeEditDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book, String stringValue, boolean flag) {
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
        this.stringValue = stringValue;
    }

    public void show() {
    }
}
