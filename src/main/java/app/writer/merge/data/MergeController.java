package app.writer.merge.data;

import app.model.sheet.SheetModel;
import emo.doors.address.CellAddress;
import emo.system.AppContext;

/**
 * Class merge controller used by the sheet program.
 */
public class MergeController {
    int currentRecord;

    public static SheetModel getSheet(AppContext appContext, CellAddress cellAddress) {
        return null;
    }

    public void setCurrentRecord(int n) {
        this.currentRecord = n;
    }
}
