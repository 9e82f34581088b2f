package app.writer.merge.data;

import app.model.sheet.SheetModel;
import emo.doors.address.CellAddress;
import emo.system.AppContext;

/**
 * Stand-in for the word processor, which this project does not hold: MergeController keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class MergeController {
    int currentRecord;

    public static SheetModel getSheet(AppContext app, CellAddress address) {
        return null;
    }

    public void setCurrentRecord(int firstChecked) {
        this.currentRecord = firstChecked;
    }
}
