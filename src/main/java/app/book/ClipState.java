package app.book;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;

import java.util.Vector;

/**
 * The copy/paste state of one workbook: whether a copy (or cut) outline is active and where it
 * lies, the text copied, and what the last paste did (its changes, target cell and clip index),
 * so that pressing paste again repeats at the recorded cell. A row of -1 means no recorded target.
 */
public class ClipState {

    private static boolean copying;

    private boolean active;
    private boolean cut;
    private boolean pending;
    private String text = "";
    private int mode;
    private int sourceType;
    private Object source;
    private CellRange sourceRange;
    private Vector ranges;
    private Vector selection;
    private int row = -1;
    private int column = -1;
    private int clipIndex = -1;
    private int index = -1;
    private int sheetIndex = -1;
    private int sheetId = -1;
    private int viewIndex = -1;
    private int activeState;
    private int selectionStart;
    private int selectionEnd;
    private SheetModel sheet;
    private SheetModel activeModel;
    private SheetView view;
    private ChangeList changes;
    private boolean skipNext;

    /** True while a comment's text is being copied. */
    public static boolean isCopying() {
        return copying;
    }

    public static void setCopying(boolean value) {
        copying = value;
    }

    /** Forgets the recorded paste target and changes; the copy outline stays. */
    public void reset() {
        row = -1;
        column = -1;
        clipIndex = -1;
        changes = null;
        pending = false;
        skipNext = false;
    }

    /** Forgets everything: the copy is over. */
    public void clear() {
        reset();
        active = false;
        cut = false;
        text = "";
        source = null;
        sourceRange = null;
        ranges = null;
        selection = null;
        mode = 0;
        sourceType = 0;
    }

    /** Starts a copy (or cut) of the given ranges of a sheet. */
    public void setSource(Object source, Vector ranges, int sheetIndex, boolean cut) {
        this.source = source;
        this.ranges = ranges;
        this.sheetIndex = sheetIndex;
        this.cut = cut;
        this.active = true;
        this.mode = 1;
        this.sourceType = 1;
        this.sourceRange = ranges != null && !ranges.isEmpty() && ranges.get(0) instanceof CellRange
                ? (CellRange) ranges.get(0) : null;
        reset();
    }

    public void skipPaste() {
        skipNext = true;
    }

    public boolean isSkipped() {
        return skipNext;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** 1 while a cell copy can be pasted again at the recorded cell, 0 otherwise. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSourceType() {
        return sourceType;
    }

    public Object getSource() {
        return source;
    }

    public CellRange getSourceRange() {
        return sourceRange;
    }

    public Vector getRanges() {
        return ranges;
    }

    public Vector getSelection() {
        return selection;
    }

    public void setSelection(Vector selection) {
        this.selection = selection;
    }

    /** The recorded paste cell's row; -1 once the cursor has left that cell or its sheet. */
    public int getRow() {
        return moved() ? -1 : row;
    }

    /** True when a paste cell is recorded and the active cell is no longer that cell. */
    private boolean moved() {
        if (row < 0 || sheet == null) {
            return false;
        }
        app.model.sheet.Workbook book = sheet.getWorkbook();
        return book != null && book.getActiveSheet() != sheet
                || sheet.getActiveRow() != row || sheet.getActiveColumn() != column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return moved() ? -1 : column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getTargetRow() {
        return row;
    }

    public int getTargetColumn() {
        return column;
    }

    /** Index of the clip the last paste took; 0 (the newest) until a paste records one. */
    public int getClipIndex() {
        return clipIndex < 0 ? 0 : clipIndex;
    }

    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    /** Index of the clip the copy put on the clipboard; 0 (the newest) until one is recorded. */
    public int getIndex() {
        return index < 0 ? 0 : index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getSheetId() {
        return sheetId;
    }

    public void setSheetId(int sheetId) {
        this.sheetId = sheetId;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public void setSheet(SheetModel sheet) {
        this.sheet = sheet;
    }

    public SheetModel getActiveModel() {
        return activeModel;
    }

    public void setActiveModel(SheetModel activeModel) {
        this.activeModel = activeModel;
    }

    public int getActiveState() {
        return activeState;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public SheetView getView() {
        return view;
    }

    public void setView(SheetView view) {
        this.view = view;
    }

    public void setSheetView(SheetView view) {
        this.view = view;
    }

    public ChangeList getChanges() {
        return changes;
    }

    public void setChanges(ChangeList changes) {
        this.changes = changes;
    }

    public void setEdit(ChangeList changes) {
        this.changes = changes;
    }

    public void setChangeList(ChangeList changes) {
        this.changes = changes;
    }

    /** Whether the header shows its whole rows or columns selected. */
    private boolean fullSelected;

    public boolean isFullSelected() {
        return fullSelected;
    }

    public void setFullSelected(boolean fullSelected) {
        this.fullSelected = fullSelected;
    }
}
