/*
 * Rearranges whole rows or whole columns of a rectangular block in place, as an edit step with two
 * apply methods. Both methods look the sheet up again from the stored document name and sheet
 * index. They first snapshot every visible stepped line whose packedIndices entry names a
 * different slot, and only then write snapshots to new lines, so no line is overwritten before it
 * has been read. applyCell writes each cell, merging styles, swapping formulas through cellMap via
 * remapValue and re-anchoring comments. Afterwards cellMap is replaced by the formulas collected
 * in that pass, and the block is recalculated and the document refreshed.
 */
package app.overlay;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.util.cell.CellWrapper;

import emo.doors.CellAttribute;
import emo.doors.DocumentModel;
import emo.doors.edit.AbstractEdit;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.AttributedCell;
import emo.sheet.SheetStyleTable;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;

import java.util.HashMap;

/**
 * Holds only names, indices and packed positions rather than model cells, so it can be applied
 * after the sheet objects have been rebuilt.
 */
public class CellFillAction extends AbstractEdit {
    /**
     * Used by both apply methods to reach the document manager; release clears it, so apply must
     * be called before release.
     */
    AppContext context;
    /**
     * Holds the workbook's document name, which is resolved to a live document on every apply.
     */
    String sheetName;
    int sheetIndex;
    int startRow;
    int startCol;
    int endRow;
    int endCol;
    /**
     * Strides between lines in the row and column loops; storedIndex counts only the visible lines
     * reached with these strides.
     */
    int rowStep;
    int colStep;
    /**
     * Formulas keyed by IntKeys of (column << 16 | row), read for the cell being written; each
     * apply replaces it with the formulas it displaced.
     */
    HashMap cellMap;
    // each entry packs a slot index (high 16 bits) and a row or column position (low 16 bits)
    int[] packedIndices;
    /**
     * True when the moved lines are rows spanning startCol..endCol; false when they are columns
     * spanning startRow..endRow.
     */
    boolean byRows;

    public CellFillAction(
        SheetModel sheet,
        int startRow,
        int startCol,
        int endRow,
        int endCol,
        int rowStep,
        int colStep,
        int[] packedIndices,
        boolean byRows,
        HashMap cellMap
    ) {
        // Only the document name and sheet index are kept, so the sheet itself is not held between
        // applies.
        Workbook workbook = sheet.getWorkbook();
        this.context = sheet.getOwner().getAppContext();
        this.sheetName = workbook.getDocumentName();
        this.sheetIndex = sheet.getIndex();
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.rowStep = rowStep;
        this.colStep = colStep;
        this.packedIndices = packedIndices;
        this.byRows = byRows;
        this.cellMap = cellMap;
    }

    @Override
    public boolean applyFill() {
        // Stops here when the base edit declines to apply, leaving the sheet and cellMap
        // untouched.
        if (!super.applyFill()) {
            return false;
        }
        DocumentModel document = this.context.getDocumentManager().findDocument(this.sheetName);
        Workbook workbook = document.getWorkbook();
        SheetModel sheet = workbook.getSheet(this.sheetIndex);
        // Cells per line, for example byRows with columns 2..6 gives 6 - 2 + 1 = 5 cells.
        int packedCount = this.byRows ? this.endCol - this.startCol + 1 : this.endRow - this.startRow + 1;
        // One row of snapshots per packedIndices entry; lines that keep their own slot leave their
        // row of the array null.
        CellData[][] storedCells = new CellData[this.packedIndices.length][packedCount];
        StyleTable styleTable = sheet.getWorkbook().getStyleTable();
        int storedIndex;
        int row;
        int col;
        // First pass reads only, so the later writes cannot disturb cells still to be snapshotted.
        if (this.byRows) {
            storedIndex = 0;

            for (row = this.startRow; row <= this.endRow; row += this.rowStep) {
                // Hidden rows neither take a snapshot nor advance storedIndex, so packedIndices
                // needs exactly one entry per visible stepped row.
                if (!sheet.isRowHidden(row)) {
                    // The high 16 bits give the slot; an entry such as (2 << 16) | 7 at index 2
                    // names its own slot and is skipped.
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        int cellIndex = 0;

                        for (col = this.startCol; col <= this.endCol; cellIndex++) {
                            storedCells[storedIndex][cellIndex] = sheet.getCell(row, col);
                            col++;
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        } else {
            storedIndex = 0;

            for (col = this.startCol; col <= this.endCol; col += this.colStep) {
                if (!sheet.isColumnHidden(col)) {
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        int fillRowIndex = 0;

                        for (row = this.startRow; row <= this.endRow; fillRowIndex++) {
                            storedCells[storedIndex][fillRowIndex] = sheet.getCell(row, col);
                            row++;
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        }

        // Collects the formulas displaced in this pass, keyed by position; it becomes cellMap when
        // the pass ends.
        HashMap replacementMap = new HashMap(this.cellMap.size());
        int defaultStyle;
        int rowIndex;
        int sourceCol;
        if (this.byRows) {
            storedIndex = 0;

            for (row = this.startRow; row <= this.endRow; row = row + this.rowStep) {
                if (!sheet.isRowHidden(row)) {
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        // The row's own style is the fallback for snapshot cells that carry no
                        // style index.
                        defaultStyle = sheet.getRowStyle(row);
                        rowIndex = 0;

                        sourceCol = this.startCol;

                        while (sourceCol <= this.endCol) {
                            // Writes the snapshot of this row to the row given by the entry's low
                            // 16 bits, in the same column; the loop row is passed as the position
                            // whose formula is recorded.
                            applyCell(
                                sheet,
                                storedCells[storedIndex][rowIndex],
                                this.packedIndices[storedIndex] & '\uffff',
                                sourceCol, row, sourceCol, defaultStyle, styleTable, replacementMap
                            );
                            sourceCol++;
                            rowIndex++;
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        } else {
            storedIndex = 0;

            for (col = this.startCol; col <= this.endCol; col += this.colStep) {
                if (!sheet.isColumnHidden(col)) {
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        defaultStyle = sheet.getColumnStyle(col);
                        rowIndex = 0;

                        // In the column branch this counter walks rows; the cell lands in the
                        // column given by the entry's low 16 bits.
                        sourceCol = this.startRow;

                        while (sourceCol <= this.endRow) {
                            applyCell(
                                sheet,
                                storedCells[storedIndex][rowIndex],
                                sourceCol,
                                this.packedIndices[storedIndex] & '\uffff',
                                sourceCol, col, defaultStyle, styleTable, replacementMap
                            );
                            sourceCol++;
                            rowIndex++;
                        }

                        storedIndex++;
                    }
                    else
                        storedIndex++;
                }
            }
        }

        // Swapping the map lets the next apply find the formulas that this pass removed, keyed by
        // the positions they were recorded under.
        this.cellMap = replacementMap;
        // Marks the sheet with the same flag value that RangeHighlighter.notifyChanged declines to
        // broadcast.
        sheet.markChanged(16777216L);
        // Recalculates the whole block, because formulas may have moved anywhere inside it.
        RecalcEngine.recalcRange(workbook, sheet, this.startRow, this.startCol, this.endRow, this.endCol);
        document.refresh();
        return true;
    }

    /**
     * Writes one cell at (sourceRow, sourceCol). The value goes through remapValue, which records
     * formulas under (targetRow, targetCol). The style index comes from the snapshot, or from
     * targetCollevel when the snapshot has none, merged with the style already at the destination.
     */
    private void applyCell(
        SheetModel sheet,
        CellData storedCell,
        int sourceRow,
        int sourceCol,
        int targetRow,
        int targetCol,
        int targetCollevel,
        StyleTable styleTable,
        HashMap replacementMap
    ) {
        // A null snapshot means the slot was empty and writes a null value.
        Object value = storedCell == null ? null : storedCell.getValue();
        Object newValue = this.remapValue(sheet, value, sourceRow, sourceCol, targetRow, targetCol, replacementMap);
        // A style index of -1 counts as unstyled, so the row or column fallback is used instead.
        int targetStyleIndex = storedCell != null && storedCell.getStyleIndex() != -1
            ? storedCell.getStyleIndex()
            : targetCollevel;
        // Read before setCell, so the merge sees the destination's existing style rather than the
        // one being written.
        int targetCollevel1 = sheet.getStyleIndex(sourceRow, sourceCol);
        int resolvedCollevel = ((SheetStyleTable) styleTable).deriveStyle(targetStyleIndex, ((SheetStyleTable) styleTable).getStyle(targetCollevel1));
        CellData updatedCell;
        // Attributed cells receive the new value and style on a clone, so the snapshot object
        // itself is not written to the sheet.
        if (storedCell instanceof AttributedCell) {
            updatedCell = (AttributedCell) ((CellAttribute) storedCell).clone();
            updatedCell.setValue(newValue, resolvedCollevel);
            sheet.setCell(sourceRow, sourceCol, updatedCell);
        } else if (resolvedCollevel == targetStyleIndex && newValue == value) {
            sheet.setCell(sourceRow, sourceCol, storedCell);
        } else {
            // Any other change gets a pooled cell for the new value and style instead of altering
            // the snapshot.
            CellData cachedCell = ObjectCellPool.getCachedTypedCell(newValue, resolvedCollevel);
            sheet.setCell(sourceRow, sourceCol, cachedCell);
        }

        // Keeps any comment attached at the written position pointing at that position.
        markCellChanged(sheet, sourceRow, sourceCol);
    }

    @Override
    public boolean applyFillAndRecalc() {
        // Same flow as applyFill, but each visible line is filled from the snapshot of the slot
        // named in its own entry.
        if (!super.applyFillAndRecalc()) {
            return false;
        }
        DocumentModel document = this.context.getDocumentManager().findDocument(this.sheetName);
        Workbook workbook = document.getWorkbook();
        SheetModel sheet = workbook.getSheet(this.sheetIndex);
        int packedCount = this.byRows ? this.endCol - this.startCol + 1 : this.endRow - this.startRow + 1;
        // Snapshots are taken for all lines before any write, so a line filled earlier still gives
        // its old cells to a later reader.
        CellData[][] storedCells = new CellData[this.packedIndices.length][packedCount];
        HashMap replacementMap = new HashMap(this.cellMap.size());
        int storedIndex;
        int row;
        int col;
        if (this.byRows) {
            storedIndex = 0;

            for (row = this.startRow; row <= this.endRow; row += this.rowStep) {
                if (!sheet.isRowHidden(row)) {
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        int cellIndex = 0;

                        for (col = this.startCol; col <= this.endCol; cellIndex++) {
                            storedCells[storedIndex][cellIndex] = sheet.getCell(row, col);
                            col++;
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        } else {
            storedIndex = 0;

            for (col = this.startCol; col <= this.endCol; col += this.colStep) {
                if (!sheet.isColumnHidden(col)) {
                    if (storedIndex != this.packedIndices[storedIndex] >>> 16) {
                        int fillRowIndex = 0;

                        for (row = this.startRow; row <= this.endRow; fillRowIndex++) {
                            storedCells[storedIndex][fillRowIndex] = sheet.getCell(row, col);
                            row++;
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        }

        StyleTable styleTable = sheet.getWorkbook().getStyleTable();
        int sourceIndex;
        int sourcePosition;
        int defaultStyle;
        int cellIndex;
        if (this.byRows) {
            storedIndex = 0;

            for (row = this.startRow; row <= this.endRow; row += this.rowStep) {
                if (!sheet.isRowHidden(row)) {
                    // The slot in the high bits chooses which snapshot fills this line; the low 16
                    // bits give the position whose row style and height are compared.
                    sourceIndex = this.packedIndices[storedIndex] >>> 16;
                    sourcePosition = this.packedIndices[storedIndex] & '\uffff';
                    if (storedIndex != sourceIndex) {
                        // The fallback style comes from the source position's row, not from the
                        // row being written.
                        defaultStyle = sheet.getRowStyle(sourcePosition);
                        cellIndex = 0;

                        col = this.startCol;

                        while (col <= this.endCol) {
                            // Writes into the loop row itself, recording any formula under the
                            // source position.
                            applyCell(
                                sheet,
                                storedCells[sourceIndex][cellIndex],
                                row,
                                col,
                                this.packedIndices[storedIndex] & '\uffff',
                                col, defaultStyle, styleTable, replacementMap
                            );
                            col++;
                            cellIndex++;
                        }

                        // a moved row takes a fitted height unless its height is fixed
                        if (!sheet.isRowHeightFixed(row) && sheet.getRowHeight(row) != sheet.getRowHeight(sourcePosition)) {
                            sheet.setRowHeight(row, RowHeightKit.getAutoRowHeight(sheet, row), false);
                        }

                        storedIndex++;
                    } else {
                        storedIndex++;
                    }
                }
            }
        } else {
            storedIndex = 0;

            for (col = this.startCol; col <= this.endCol; col += this.colStep) {
                if (!sheet.isColumnHidden(col)) {
                    sourceIndex = this.packedIndices[storedIndex] >>> 16;
                    sourcePosition = this.packedIndices[storedIndex] & '\uffff';
                    if (storedIndex != sourceIndex) {
                        // The fallback style is taken from the source position's column.
                        defaultStyle = sheet.getColumnStyle(sourcePosition);
                        cellIndex = 0;

                        row = this.startRow;

                        while (row <= this.endRow) {
                            // Fills the loop column at each row from the snapshot of the named
                            // slot, recording formulas under the source column.
                            applyCell(
                                sheet,
                                storedCells[this.packedIndices[storedIndex] >>> 16][cellIndex],
                                row,
                                col,
                                row,
                                this.packedIndices[storedIndex] & '\uffff',
                                defaultStyle, styleTable, replacementMap
                            );
                            // applyCell has already re-anchored this position; the call repeats
                            // the same update for the same cell.
                            markCellChanged(sheet, row, col);
                            row++;
                            cellIndex++;
                        }

                        storedIndex++;
                    }
                    else
                        storedIndex++;
                }
            }
        }

        this.cellMap = replacementMap;
        sheet.markChanged(16777216L);
        RecalcEngine.recalcRange(workbook, sheet, this.startRow, this.startCol, this.endRow, this.endCol);
        document.refresh();
        return true;
    }

    /**
     * Swaps formulas. The formula just written is recorded in replacementMap under the target key,
     * and the value written becomes whatever cellMap holds for the source key. That value is null
     * when the map has no entry for that key. Values that are not formulas pass through unchanged.
     */
    private Object remapValue(SheetModel sheet, Object value, int sourceRow, int sourceCol, int targetRow, int targetCol, HashMap replacementMap) {
        Object result = value;
        // Wrapped formulas are swapped inside the same wrapper object, so the wrapper itself is
        // returned.
        if (value instanceof CellWrapper) {
            Object content = ((CellWrapper)value).getContent();
            if (content instanceof Formula) {
                // The key packs column over row, for example column 3 and row 10 give 3 << 16 | 10
                // = 196618; rows must stay below 65536 for keys to stay distinct.
                Long cachedValue = IntKeys.toKey(sourceCol << 16 | sourceRow);
                Object cachedFormula = this.cellMap.get(cachedValue);
                ((CellWrapper)value).setContent(cachedFormula);
                Long targetKey = IntKeys.toKey(targetCol << 16 | targetRow);
                replacementMap.put(targetKey, content);
            }
        } else if (value instanceof Formula) {
            Long cachedValue = IntKeys.toKey(sourceCol << 16 | sourceRow);
            Long targetKey = IntKeys.toKey(targetCol << 16 | targetRow);
            replacementMap.put(targetKey, value);
            result = this.cellMap.get(cachedValue);
        }

        return result;
    }

    /**
     * Sets an existing comment's stored row and column to the position just written; positions
     * without a comment are left alone.
     */
    private static void markCellChanged(SheetModel sheet, int row, int col) {
        ISolidObject commentAnchor = sheet.getComment(row, col);
        if (commentAnchor != null) {
            commentAnchor.setCommentRow(row);
            commentAnchor.setCommentColumn(col);
        }
    }

    @Override
    public void release() {
        this.context = null;
    }
}
