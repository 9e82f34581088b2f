package app.datasource;

import app.model.sheet.Workbook;

import java.awt.Frame;

/**
 * Entry of "import external data": the data-source file dialog, then the import of the chosen
 * source (database query, Access file or text file) into the workbook.
 */
public class FileChooser {

    private FileChooser() {
    }

    /** Lets the user pick a data source and imports it into {@code book}; {@code owner} parents the dialogs. */
    public static void open(Workbook book, Frame owner, boolean dataIn2Doc) {
        DataSourceDialog.chooseFile(book, book.getDocument().getAppContext(), dataIn2Doc, 0);
    }
}
