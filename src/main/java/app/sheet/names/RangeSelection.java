package app.sheet.names;

import emo.interfaces.ss.ma.RangeSelector;
import java.util.Vector;

/**
 * RangeSelection of the sheet (app.sheet.names).
 */
public class RangeSelection extends RangeSelector {
    private Vector ranges;
    private Object p0;

    public RangeSelection(Object p0, Vector ranges) {
        this.p0 = p0;
        this.ranges = ranges;
    }
}
