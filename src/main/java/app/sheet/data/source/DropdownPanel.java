/*
 * An undoable Change built either from a parent, a flag and a workbook, or from a sheet model
 * alone; each constructor leaves the other one's fields null or false.
 */
package app.sheet.data.source;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * DropdownPanel of the sheet (app.sheet.data.source).
 */
public class DropdownPanel extends Change {
    private SheetModel sh;
    private Object workbook;
    private boolean flag;
    private Object parent;
    /**
     * Static, so one value is shared by all panels.
     */
    public static Object activeReceiver;
    private int selectedIndex;
    private int scope;

    public DropdownPanel(Object parent, boolean flag, Object workbook) {
        this.parent = parent;
        this.flag = flag;
        this.workbook = workbook;
    }

    public DropdownPanel(SheetModel sh) {
        this.sh = sh;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
}
