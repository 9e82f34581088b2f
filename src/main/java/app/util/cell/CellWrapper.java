/*
 * Holds a cell's info, its sheet content and a wrapped object in package-visible fields that
 * getValue, getContent and getWrapped return. The setContent overloads and setValue leave those
 * fields as they are, and unwrap returns null even when getWrapped does not.
 */
package app.util.cell;

import app.calc.cell.FormulaCell;
import app.sheet.edit.CellInfo;
import emo.doors.SheetContent;

/**
 * Class cell wrapper used by the sheet program.
 */
public class CellWrapper {
    /**
     * Package-visible, so other classes in app.util.cell can set these directly; no method here
     * assigns them.
     */
    CellInfo value;
    SheetContent content;
    Object wrapped;

    public CellInfo getValue() {
        return value;
    }

    public SheetContent getContent() {
        return content;
    }

    public void setContent(Object cachedFormula) {
    }

    public void setContent(String converted) {
    }

    public void setContent(FormulaCell formulaCell) {
    }

    public Object unwrap() {
        return null;
    }

    public Object getWrapped() {
        return wrapped;
    }

    public void setValue(Number value) {
    }
}
