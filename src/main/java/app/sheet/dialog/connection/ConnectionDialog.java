package app.sheet.dialog.connection;

import java.awt.Frame;

import app.datasource.DataSourceDialog;
import app.sheet.db.BookWrapper;

/**
 * The Data menu's "Database Connection...": picks the data source the workbook's queries read
 * from (the data-source dialog).
 */
public class ConnectionDialog {
    private final Frame owner;
    private final boolean modal;
    private final BookWrapper book;

    public ConnectionDialog(Frame owner, boolean modal, BookWrapper book) {
        this.owner = owner;
        this.modal = modal;
        this.book = book;
    }

    public void show() {
        DataSourceDialog.openDataSourceDialog(book.getWorkbook(), owner, modal, 0, null);
    }
}
