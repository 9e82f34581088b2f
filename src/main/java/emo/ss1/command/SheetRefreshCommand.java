package emo.ss1.command;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * Marks in a change list that a sheet (and the ranges given, if any) is shown again after the
 * records before it are undone or redone. It holds the sheet and the ranges.
 */
public class SheetRefreshCommand extends Change {
    private SheetModel sheet;
    private Vector ranges;

    public SheetRefreshCommand(SheetModel sheet) {
        this(sheet, null);
    }

    public SheetRefreshCommand(SheetModel sheet, Vector ranges) {
        this.sheet = sheet;
        this.ranges = ranges;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public Vector getRanges() {
        return ranges;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
        ranges = null;
    }
}
