package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class merge scheme dialog used by the sheet program.
 */
public class MergeSchemeDialog {
    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;

    public MergeSchemeDialog() {
    }

    public MergeSchemeDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book) {
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
    }

    public void show() {
    }
}
