package app.sheet.data.source;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * DropdownPanel of the sheet (app.sheet.data.source).
 */
public class DropdownPanel extends Change {
    private SheetModel sh;
    private Object p2;
    private boolean p1;
    private Object p0;
    public static Object activeReceiver;
    private int selectedIndex;
    private int scope;

    public DropdownPanel(Object p0, boolean p1, Object p2) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
    }

    public DropdownPanel(SheetModel sh) {
        this.sh = sh;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setScope(int p0) {
        this.scope = p0;
    }
}
