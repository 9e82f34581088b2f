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

    /**
     * The highest scenario id in use for the book: the sheet's largest object id (maxId), never
     * below 0. The sheet, book id and flag say where the ids were read.
     */
    public static int nextIdFrom(app.model.sheet.SheetModel sheet, String bookId, int maxId, boolean flag) {
        return Math.max(0, maxId);
    }

    public void show() {
    }
}
