/*
 * Holds a moved block's sheet, base cell, row and column bounds and an entries vector as public
 * fields.
 */
package app.sheet.edit.obj;

import app.model.sheet.RangeDirtyRegion;

/**
 * MovedRegion of the sheet (app.sheet.edit.obj).
 */
public class MovedRegion extends RangeDirtyRegion {
    public int baseRow;
    public int baseCol;
    public app.model.sheet.SheetModel sheet;
    public int startRow;
    public int endRow;
    public int startCol;
    public int endCol;
    /**
     * Starts empty, never null.
     */
    public java.util.Vector entries = new java.util.Vector();
}
