package app.print.action;

import java.util.Vector;

/**
 * An undo step of a fill, paste or move of cells that also keeps where the cells went: the
 * ranges selected before and after it and the sheet, so that undo and redo can show them.
 */
public class FillResultHandler extends emo.doors.undo.CompoundChange {

    private Vector rangesBefore;
    private Vector rangesAfter;
    private int sheetId = -1;

    /** The target ranges of the step and the id of their sheet. */
    public void setRanges(Vector ranges, int sheetId) {
        this.rangesAfter = ranges == null ? null : new Vector(ranges);
        this.sheetId = sheetId;
    }

    /** Sets the target ranges of the step (the sheet stays). */
    public void apply(Vector ranges) {
        this.rangesAfter = ranges == null ? null : new Vector(ranges);
    }

    /** The ranges before and after a fill or move of cells. */
    public void onFilled(Vector before, Vector after) {
        this.rangesBefore = before == null ? null : new Vector(before);
        this.rangesAfter = after == null ? null : new Vector(after);
    }

    /** The ranges selected before and after the step. */
    public void updateRanges(Vector before, Vector after) {
        onFilled(before, after);
    }

    public void rangesChanged(Vector before, Vector after) {
        updateRanges(before, after);
    }

    public void setSelections(Vector before, Vector after) {
        updateRanges(before, after);
    }

    public void updateSelection(Vector before, Vector after) {
        updateRanges(before, after);
    }

    private int[] areaBefore;
    private int[] areaAfter;

    /** The areas {left, top, right, bottom} (or {row1, col1, row2, col2}) before and after the step. */
    public void updateSelection(int[] before, int[] after) {
        this.areaBefore = before == null ? null : before.clone();
        this.areaAfter = after == null ? null : after.clone();
    }

    public void setRanges(int[] before, int[] after) {
        updateSelection(before, after);
    }

    public int[] getAreaBefore() {
        return areaBefore;
    }

    public int[] getAreaAfter() {
        return areaAfter;
    }

    public Vector getRangesBefore() {
        return rangesBefore;
    }

    public Vector getRangesAfter() {
        return rangesAfter;
    }

    public int getSheetId() {
        return sheetId;
    }
}
