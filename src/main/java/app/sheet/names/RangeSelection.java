/*
 * A RangeSelector subclass that keeps the source object and the ranges vector exactly as passed to
 * its constructor, without copying either.
 */
package app.sheet.names;

import emo.interfaces.ss.ma.RangeSelector;
import java.util.Vector;

/**
 * RangeSelection of the sheet (app.sheet.names).
 */
public class RangeSelection extends RangeSelector {
    private Vector ranges;
    private Object source;

    public RangeSelection(Object source, Vector ranges) {
        this.source = source;
        this.ranges = ranges;
    }
}
