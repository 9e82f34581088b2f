/*
 * A worksheet range as an MRange: the owning worksheet, its model and the selection vector.
 */
package app.names;

import app.model.sheet.SheetModel;
import emo.interfaces.ss.ma.MRange;
import java.util.Vector;

/**
 * Class sheet range used by the sheet program.
 */
public class SheetRange extends MRange {
    SheetModel model;
    Worksheet parent;
    Vector ranges;
    int row;
    int column;

    /**
     * Leaves every field at null or zero.
     */
    public SheetRange() {
    }

    /**
     * The worksheet must not be null. Its public model field is read once here, so a later change
     * to it is not seen.
     */
    public SheetRange(Worksheet worksheet, Vector selection) {
        this.parent = worksheet;
        this.model = worksheet.model;
        this.ranges = selection;
    }

    public SheetModel getModel() {
        return model;
    }

    public Worksheet getParent() {
        return parent;
    }

    public Vector getRanges() {
        return ranges;
    }

    public void putText(String text, int n) {
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void putValue(String text) {
    }
}
