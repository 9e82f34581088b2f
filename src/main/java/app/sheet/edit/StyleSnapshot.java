package app.sheet.edit;

import emo.system.AppContext;

import java.util.Vector;

/**
 * A pending door change of one book and sheet (DoorManager.pendingDoors): the keys of the cell
 * doors (type 0) and of the row doors (type 1) changed there.
 */
public class StyleSnapshot {
    private final AppContext app;
    /** The book name. */
    public String name;
    /** The sheet index. */
    public int index;
    public Vector cellStylesEdited = new Vector();
    public Vector rowStylesEdited = new Vector();

    public StyleSnapshot(AppContext app, String book, int sheetIndex, int type, String key) {
        this.app = app;
        this.name = book;
        this.index = sheetIndex;
        (type == 0 ? cellStylesEdited : rowStylesEdited).addElement(key);
    }

    public AppContext getApp() {
        return app;
    }
}
