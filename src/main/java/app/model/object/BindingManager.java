package app.model.object;

import app.model.sheet.SheetModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the object values of a sheet (pictures, controls, embedded objects) to the sheet that
 * holds them and, for those placed in a cell, to that cell.
 */
public class BindingManager {
    private final List<ObjectValue> values = new ArrayList<>();

    /** Binds the value to the sheet and marks it attached. */
    public void attachValue(SheetModel sheet, ObjectValue value) {
        if (value == null) {
            return;
        }
        value.bindSheet(sheet);
        value.setAttached(true);
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /** Binds the value to the sheet and puts it in cell (row, col). */
    public void attachValueAt(SheetModel sheet, int row, int col, ObjectValue value) {
        attachValue(sheet, value);
        if (value != null && sheet != null) {
            sheet.setCellObject(row, col, value, 0);
        }
    }

    /** Lets the value go: it is detached and no longer bound. */
    public void detachValue(ObjectValue value) {
        if (value != null && values.remove(value)) {
            value.setAttached(false);
        }
    }

    /** The values bound, in the order they were attached. */
    public List<ObjectValue> getValues() {
        return new ArrayList<>(values);
    }
}
