package app.sheet.edit.undo;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * SheetListEdit of the sheet (app.sheet.edit.undo).
 */
public class SheetListEdit extends Change {
    private int p22;
    private boolean cachedobj2;
    private SheetModel dstModel2;
    private int p2;
    private Vector cachedobj;
    private SheetModel dstModel;

    public SheetListEdit(SheetModel dstModel, Vector cachedobj, int p2) {
        this.dstModel = dstModel;
        this.cachedobj = cachedobj;
        this.p2 = p2;
    }

    public SheetListEdit(SheetModel dstModel, boolean cachedobj, int p2) {
        this.dstModel2 = dstModel;
        this.cachedobj2 = cachedobj;
        this.p22 = p2;
    }
}
