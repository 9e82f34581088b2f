package app.print.action;

import app.base.layout.cell.Element2;
import app.editor.model.text.DocumentModel;
import app.event.args.RangeChange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * The undo step of a consolidation (FillTask): it is made before the block's cells are written,
 * keeps what they held, and keeps what they hold after once the result range is set; undo puts
 * the cells and the selection back, redo puts the result back.
 */
public class FillAction extends Change {
    Workbook workbook;
    SheetModel sheetModel;
    CellRange cellRange;
    DocumentModel model;
    Element2 ce;
    RangeChange event;
    CellRange resultRange;

    public FillAction() {
    }

    /** The block the fill writes: rows row to endRow, columns column to endColumn. */
    private int row;
    private int column;
    private int endRow;
    private int endColumn;
    private emo.doors.CellData[][] before;
    private emo.doors.CellData[][] after;

    public FillAction(Workbook workbook, SheetModel sheetModel, int row, int column, int endRow, int endColumn, CellRange cellRange) {
        this.workbook = workbook;
        this.sheetModel = sheetModel;
        this.cellRange = cellRange;
        this.row = row;
        this.column = column;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.before = cells();
    }

    private emo.doors.CellData[][] cells() {
        emo.doors.CellData[][] cells = new emo.doors.CellData[endRow - row + 1][endColumn - column + 1];
        for (int r = row; r <= endRow; r++) {
            for (int c = column; c <= endColumn; c++) {
                emo.doors.CellData cell = sheetModel.getCellData(r, c);
                cells[r - row][c - column] = cell == null ? null : cell.copy();
            }
        }
        return cells;
    }

    /** Puts the cells into the block, recomputes it and selects the range. */
    private void put(emo.doors.CellData[][] cells, CellRange selection) {
        for (int r = row; r <= endRow; r++) {
            for (int c = column; c <= endColumn; c++) {
                emo.doors.CellData cell = cells[r - row][c - column];
                sheetModel.setCellData(r, c, cell == null ? null : cell.copy());
            }
        }
        app.sheet.recalc.RecalcEngine.recalcRange(workbook, sheetModel, row, column, endRow, endColumn);
        if (selection != null) {
            java.util.Vector ranges = new java.util.Vector();
            ranges.add(selection);
            workbook.setSelectedRanges(ranges, true);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (sheetModel != null) {
            put(before, cellRange);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (sheetModel != null) {
            put(after, resultRange);
        }
        return true;
    }

    public FillAction(DocumentModel model, Element2 ce, RangeChange event, int n) {
        this.model = model;
        this.ce = ce;
        this.event = event;
    }

    public void setResultRange(CellRange targetRange) {
        this.resultRange = targetRange;
        this.after = cells();
    }
}
