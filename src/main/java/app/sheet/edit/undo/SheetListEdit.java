/*
 * An undo change whose two constructors fill separate field sets: a target sheet and kind with
 * either a cached object vector or a flag.
 */
package app.sheet.edit.undo;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * SheetListEdit of the sheet (app.sheet.edit.undo).
 */
public class SheetListEdit extends Change {
    private int kind2;
    private boolean cachedobj2;
    private SheetModel dstModel2;
    private int kind;
    private Vector cachedobj;
    private SheetModel dstModel;

    public SheetListEdit(SheetModel dstModel, Vector cachedobj, int kind) {
        this.dstModel = dstModel;
        this.cachedobj = cachedobj;
        this.kind = kind;
    }

    /**
     * Fills only the fields ending in 2, so dstModel, cachedobj and kind stay null, null and 0.
     */
    public SheetListEdit(SheetModel dstModel, boolean cachedobj, int kind) {
        this.dstModel2 = dstModel;
        this.cachedobj2 = cachedobj;
        this.kind2 = kind;
    }
}
