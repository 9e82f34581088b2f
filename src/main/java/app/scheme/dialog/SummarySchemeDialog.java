package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class summary scheme dialog used by the sheet program.
 */
public class SummarySchemeDialog {
    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;

    public SummarySchemeDialog() {
    }

    public SummarySchemeDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book) {
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
    }

    public void show() {
    }
}
