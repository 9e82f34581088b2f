package app.sheet.action.slice;

import app.autofill.MergeArea;
import app.model.sheet.Workbook;

/**
 * SliceEdits of the sheet (app.sheet.action.slice).
 */
public class SliceEdits {

    /**
     * The edit that keeps the cells of the fill area p3 on the book's active sheet (p1: the
     * selected sheets, p2: the merged area) so that undo and redo put them back; null without an
     * area.
     */
    public static emo.doors.undo.Change createFillEdit(Workbook p0, int[] p1, int[] p2, MergeArea p3) {
        if (p0 == null || p3 == null || p0.getActiveSheet() == null) {
            return null;
        }
        return p0.getActiveSheet().snapshotRange(p3.getTop(), p3.getLeft(), p3.getBottom() - p3.getTop() + 1,
                p3.getRight() - p3.getLeft() + 1);
    }
}
