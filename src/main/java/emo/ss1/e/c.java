package emo.ss1.e;

import emo.doors.value.CellValue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Part c of emo.ss1.e: the formula class under its old name (callers make it by that name), a
 * formula held in a cell as the calculation chains it (ValueHolder).
 */
public class c extends emo.ss1.cell.ValueHolder {
    public c() {
    }

    /**
     * A formula of the given type (the name ClassLoaderUtil is asked for). Type 2 is a cell of an
     * array formula (DoorCache.paintCells makes them), of kind 2: FormulaWriter draws it in braces.
     */
    public c(int type) {
        setType(type);
        if (type == 2) {
            setKind(2);
        }
    }

    private Object area;

    /** The text of the cell (the name the CSV writer uses). */
    public String text() {
        return getText();
    }

    public Object getArea() {
        return area;
    }

    public void setArea(Object area) {
        this.area = area;
    }

}
