/*
 * Holds the state of a paste done in steps: mode, target, cell position, active area, sheet, view,
 * clip index and the change list of what was done so far, each read and set through plain
 * accessors. The pending flag tells whether a later step still has work; cancel clears it along
 * with the change and target.
 */
package app.model.book;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.undo.ChangeList;

/**
 * The paste session of a workbook: where a paste that goes on in steps stands.
 */
public class SourceAttachment {

    private int mode;
    private Object target;
    private int row;
    private int column;
    private ChangeList change;
    private int activeArea;
    private SheetModel sheet;
    private boolean pending;
    private SheetView view;
    /**
     * Starts at -1, unlike the other int fields, which start at 0.
     */
    private int clipIndex = -1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public ChangeList getChange() {
        return change;
    }

    public void setChange(ChangeList change) {
        this.change = change;
    }

    public int getActiveArea() {
        return activeArea;
    }

    public void setActiveArea(int activeArea) {
        this.activeArea = activeArea;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public void setSheet(SheetModel sheet) {
        this.sheet = sheet;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public SheetView getView() {
        return view;
    }

    public void setView(SheetView view) {
        this.view = view;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    /** Drops the pending paste: nothing is kept for a later step. */
    public void cancel() {
        // Only pending, change and target are reset; mode, position, area, sheet, view and clip
        // index keep their values for the next use.
        pending = false;
        change = null;
        target = null;
    }
}
