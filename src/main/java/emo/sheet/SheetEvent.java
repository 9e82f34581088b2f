/*
 * Holds the details of one workbook edit: its type, the sheets and cell ranges it touches, the
 * sheets and ranges it moves or copies to, a data object and a flag. Callers fill it through the
 * setters, and readers then ask for the first sheet, the first target sheet and the bounds of the
 * first range. Each bound comes from the first range when one is set and falls back to its own row
 * or column field otherwise.
 */
package emo.sheet;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * The sheet event of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetEvent {
    private Object sheet;
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    private int type;
    private Object targetSheet;
    private SheetModel[] sheets;
    private CellRange[] ranges;
    private Object data;
    private boolean flag;
    private SheetModel[] targetSheets;
    private CellRange[] targetRanges;

    /** The (first) sheet the event is about. */
    public SheetModel getSheet() {
        // A sheet field holding a SheetModel wins; otherwise the first entry of sheets, and null
        // when sheets is null or empty.
        return sheet instanceof SheetModel ? (SheetModel) sheet : sheets != null && sheets.length > 0 ? sheets[0] : null;
    }

    public int getStartRow() {
        // Example: with one range starting at row 4, this gives 4 whatever startRow holds; a null
        // or empty array falls back to startRow.
        return ranges != null && ranges.length > 0 ? ranges[0].getStartRow() : startRow;
    }

    public int getEndRow() {
        return ranges != null && ranges.length > 0 ? ranges[0].getEndRow() : endRow;
    }

    public int getStartColumn() {
        return ranges != null && ranges.length > 0 ? ranges[0].getStartColumn() : startColumn;
    }

    public int getEndColumn() {
        return ranges != null && ranges.length > 0 ? ranges[0].getEndColumn() : endColumn;
    }

    public int getType() {
        return type;
    }

    /** The (first) sheet the event moves or copies to. */
    public SheetModel getTargetSheet() {
        // Same order as getSheet: targetSheet when it is a SheetModel, else the first target
        // sheet, else null.
        return targetSheet instanceof SheetModel ? (SheetModel) targetSheet : targetSheets != null && targetSheets.length > 0 ? targetSheets[0] : null;
    }

    public void setSheets(SheetModel[] sheetModels) {
        this.sheets = sheetModels;
    }

    public void setRanges(CellRange[] cellRanges) {
        this.ranges = cellRanges;
    }

    public void setType(int n) {
        this.type = n;
    }

    public void release() {
    }

    public void setData(Object value) {
        this.data = value;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTargetSheets(SheetModel[] sheetModels) {
        this.targetSheets = sheetModels;
    }

    public void setTargetRanges(CellRange[] cellRanges) {
        this.targetRanges = cellRanges;
    }
}
