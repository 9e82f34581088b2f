package app.names;

import emo.interfaces.ss.ma.MRange;
import java.util.Vector;

/**
 * Class sheet binding used by the sheet program.
 */
public class SheetBinding extends MRange {
    WorksheetWrapper worksheetWrapper;
    Vector vector;

    public SheetBinding() {
    }

    public SheetBinding(WorksheetWrapper worksheetWrapper, Vector vector) {
        this.worksheetWrapper = worksheetWrapper;
        this.vector = vector;
    }
}
