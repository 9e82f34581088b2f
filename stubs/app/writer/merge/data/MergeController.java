package app.writer.merge.data;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.address.CellAddress;
import emo.system.AppContext;

/**
 * Stand-in for the mail-merge module of the word processor, which this project does not hold: it
 * finds the sheet a merge range lies on and keeps the record the merge shows.
 */
public class MergeController {
    int currentRecord;

    /** The sheet of the active workbook the address starts on, or null. */
    public static SheetModel getSheet(AppContext app, CellAddress address) {
        Workbook book = app == null ? null : app.getWorkbook();
        if (book == null || address == null) {
            return null;
        }
        int index = address.getStartSheet();
        return index >= 0 && index < book.getSheetCount() ? book.getSheetAt(index) : null;
    }

    public void setCurrentRecord(int firstChecked) {
        this.currentRecord = firstChecked;
    }

    /** The record (from 1) the merge shows. */
    public int getCurrentRecord() {
        return currentRecord;
    }
}
