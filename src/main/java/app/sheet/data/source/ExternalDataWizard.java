package app.sheet.data.source;

import java.awt.Frame;

import app.datasource.DataSourceDialog;
import app.model.sheet.Workbook;

/**
 * The external-data step of a wizard (the pivot-table wizard's "Get Data..."): the user picks a
 * data source (DataSourceDialog) and writes the statement (QueryWizardDialog); the query is handed
 * to the waiting receiver (DropdownPanel.activeReceiver) instead of being run into the sheet.
 */
public class ExternalDataWizard {

    /** The import mode of a query handed to the receiver. */
    public static final int TO_RECEIVER = 1;

    public static void open(Object book, Frame owner, boolean toReceiver) {
        if (book instanceof Workbook) {
            DataSourceDialog.openDataSourceDialog((Workbook) book, owner, true, toReceiver ? TO_RECEIVER : 0, null);
        }
    }
}
