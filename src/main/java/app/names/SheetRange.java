package app.names;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import java.util.Vector;

/**
 * Class sheet range used by the sheet program.
 */
public class SheetRange {
    SheetModel model;
    SheetView parent;
    Vector ranges;
    int row;
    int column;

    public SheetRange() {
    }

    public SheetRange(Worksheet worksheet, Vector vector) {
        this.ranges = vector;
    }

    public SheetModel getModel() {
        return model;
    }

    public SheetView getParent() {
        return parent;
    }

    public Vector getRanges() {
        return ranges;
    }

    public void putText(String stringValue, int n) {
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void putValue(String stringValue) {
    }
}
