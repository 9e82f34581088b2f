package app.names;

import emo.interfaces.ss.ma.MRange;
import java.util.Vector;

/**
 * Class sheet binding used by the sheet program.
 */
public class SheetBinding extends MRange {
    WorksheetWrapper worksheetWrapper;
    Vector range;

    public SheetBinding() {
    }

    public SheetBinding(WorksheetWrapper worksheetWrapper, Vector range) {
        this.worksheetWrapper = worksheetWrapper;
        this.range = range;
    }
}
