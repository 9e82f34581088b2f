/*
 * Static helpers that work out how far a sheet's content, print area, drawing objects and pivot
 * tables extend. Results are three-element arrays whose last entry is the sheet index.
 * getValidRange is the main path: it starts from the print area or an embedded range, and lets
 * updateRange grow any unbounded or missing side from used cells, object bounds and pivot bounds.
 * It then trims trailing hidden rows and columns. The getLast helpers read the sheet's extents
 * and, when the book carries a LIST extension, pass those extents through its limit methods.
 */
package app.print.layout;

import app.border.render.CellIndexHolder;
import app.cell.comment.DocFlags;
import app.style.CellStyle;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.overlay.PrintRangeManager;
import app.sheet.layout.CellUtil;
import app.shape.ShapeList;
import app.ss.util.EmbedSSUtil;

import app.clip.paste.CellBlock;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;
import emo.sheet.PivotContainer;

import java.util.Vector;

public class TableRangeUtil {
    
    /**
     * Per-sheet ranges searched by findRangeBySheet, matched on entry [2].
     */
    private static int[][] cache;
    private static final int NO_INDEX = -1;
    private static final int MAX_ROW_INDEX = 1048575;
    private static final int MAX_COLUMN_INDEX = 16383;

    /**
     * Entry [0] comes from row extents and merged end rows, and [1] from per-row last cells, text
     * overflow and merged end columns. Entry [2] is the sheet index. Returns null when [0] would
     * stay -1.
     */
    public static int[] getUsedRange(SheetModel sheet) {
        if (sheet == null) {
            return null;
        }

        int columns = getLastColumn(sheet);
        columns--;
        int rows = getLastRow(sheet);
        rows--;
        
        // When both extents reach the sheet maxima, those maxima are returned at once.
        if (columns == 1048575 && rows == 16383 )
        {
        	return new int[] { MAX_ROW_INDEX, MAX_COLUMN_INDEX, sheet.getSheetIndex()};
        }
        Object obj = null;

        int col = NO_INDEX;
        int row = NO_INDEX;

        int mergeCol = NO_INDEX;
        int mergeRow = NO_INDEX;

        // Merged regions can reach past the last filled cell, so their largest end row and end
        // column are folded in.
        Vector vector = sheet.getMergedRanges();
        if (vector != null && vector.size() > 0) {
            CellRange range = null;
            for (int ii = 0; ii < vector.size(); ii++) {
                range = (CellRange) vector.get(ii);
                if (range.getEndRow() > mergeCol) {
                    mergeCol = range.getEndRow();
                }
                if (range.getEndColumn() > mergeRow) {
                    mergeRow = range.getEndColumn();
                }
            }
        }
        col = Math.max(columns, mergeCol);

        StyleTable styleTable = sheet.getBook().getStyleTable();
        
    	CellIndexHolder holder = new CellIndexHolder();

        // Walks only the rows that nextRow reports, starting at 0, until nextRow gives a negative
        // index or passes [0]'s extent value. A row whose extent is zero is skipped.
        int ctid = 0;
        while (ctid >= 0 && ctid <= columns) {

            row = getLastRowAt(sheet, ctid);
            row--;

            if (row < 0) {
                ctid = sheet.nextRow(ctid + 1);
                continue;
            }

            // Step back to the last non-empty cell of this row
            int cellCol = row;
            // Steps left from the extent-derived column to the nearest non-null cell, whose text
            // overflow can widen the result past that column.
            obj = cellCol > 0 ? sheet.getCell(ctid, cellCol) : null;
            while (cellCol > 0 && obj == null) {
                cellCol--;
                obj = sheet.getCell(ctid, cellCol);
            }
            mergeRow = Math.max(Math.max((short) (int) CellUtil.computeOverflowColumns(sheet, styleTable, sheet.getCell(ctid, cellCol), null, cellCol, ctid, false, holder) - 1, row), mergeRow);
            ctid = sheet.nextRow(ctid + 1);
        }

        if (col == -1) {
            return null;
        }

        boolean boo = false;
        // If rows < mergeRow and every column after rows up to mergeRow is hidden,
        // mergeRow falls back to rows.
        boo = rows < mergeRow;
        // Example: an extent column of 5 and a widened column of 8, with columns 6, 7 and 8 all
        // hidden, pulls the result back to 5. If any of those columns is visible, the result stays
        // 8.
        for (int cr = rows + 1; cr <= mergeRow; cr++) {
            if (!sheet.isColumnHidden(cr)) {
                boo = false;
            }
        }
        if (boo) {
            mergeRow = rows;
        }

        return new int[] { col, mergeRow, sheet.getSheetIndex() };
    }

    /**
     * Grows col and row up to the drawing objects' bounds when the sheet has objects; it never
     * lowers them.
     */
    public static int[] expandToMinimum(SheetModel sheet, int col, int row) {
        DocFlags flags = sheet.getDrawingModel();
        if(flags.hasObjects()) {
            int[] arr = flags.getObjectBounds();
            if(arr[0] > col) {
                col = arr[0];
            }
            if(arr[1] > row) {
                row = arr[1];
            }
        }
        return new int[] {col, row, sheet.getSheetIndex()};
    }

    /**
     * Returns the top-left of the embedded range when embedding is suspended, and otherwise the
     * top-left of the print area. With no print area, or one for which getPrintAreaRange returns
     * null, [0] and [1] are 0.
     */
    public static int[] getShapeRange(SheetModel sheet) {
        String str = PrintRangeManager.getPrintAreaText(sheet.getBook(), sheet);
        if (EmbedSSUtil.isSuspended()) {
            CellBlock cellRange = (CellBlock) sheet.getEmbeddedRanges().elementAt(0);
            return new int[] {cellRange.getStartRow(), cellRange.getStartColumn(), sheet.getSheetIndex()};
        } else if (str != null && str.length() > 0) {
            CellAddress address = PrintRangeManager.getPrintAreaRange(sheet.getBook(), sheet);
            if (address == null) {
                int[] range = new int[3];
                range[2] = sheet.getSheetIndex();
                return range;
            }
            return new int[] {address.getStartRow(), address.getStartColumn(), sheet.getSheetIndex()};
        } else {
            int[] range = new int[3];
            range[2] = sheet.getSheetIndex();
            return range;
        }
    }

    /**
     * Fills the sides marked in rangeType, bit 1 for [0] and bit 2 for [1], never lowering a value
     * already there. Bits 1 and 2 read the print area's span on the other axis, so they need a
     * non-null print area. Case 3 does not read address, which is null when getValidRange passes 3
     * for a sheet without a print area.
     */
    private static void updateRange(int rangeType, SheetModel sheet, int[] range) {
        DocFlags flags = sheet.getDrawingModel();
        CellAddress address = null;
        address = PrintRangeManager.getPrintAreaRange(sheet.getBook(), sheet);
        switch (rangeType) {
            case 1:
                // Takes the used-content extent within the print area's column span, minus one to
                // turn the extent into an index, and then widens it by the objects inside that
                // span.
                int startRow = address.getStartColumn();
                int endRow = address.getEndColumn();
                int column = getLastColumnIn(sheet, startRow, endRow) - 1;
                range[0] = Math.max(range[0], column);
                if (flags.hasObjects()) {
                    int[] arr = flags.getObjectBoundsIn(0, startRow, 1048575, endRow);
                    if (arr != null) {
                        range[0] = Math.max(range[0], arr[0]);
                    }
                }
                break;
            case 2:
                int startColumn = address.getStartRow();
                int endColumn = address.getEndRow();
                int row = getLastRowIn(sheet, startColumn, endColumn) - 1;
                range[1] = Math.max(range[1], row);
                if (flags.hasObjects()) {
                    int[] arr = flags.getObjectBoundsIn(startColumn, 0, endColumn, 16383);
                    if (arr != null) {
                        range[1] = Math.max(range[1], arr[1]);
                    }
                }
                break;
            case 3:
                int[] usedRange = getUsedRange(sheet);
                if (usedRange != null) {
                    range[0] = Math.max(range[0], usedRange[0]);
                    range[1] = Math.max(range[1], usedRange[1]);
                }
                if (flags.hasObjects()) {
                    int[] arr = flags.getObjectBounds();
                    if (arr != null) {
                        range[0] = Math.max(range[0], arr[0]);
                        range[1] = Math.max(range[1], arr[1]);
                    }
                }
                // Pivot bounds count only when the sheet has at least one pivot table.
                if ((((PivotContainer) sheet).getPivotTables()) != null && ((PivotContainer) sheet).getPivotTables().length > 0) {
                    int[] pivotRange = sheet.getPivotBounds();
                    if (pivotRange != null) {
                        range[0] = Math.max(range[0], pivotRange[0]);
                        range[1] = Math.max(range[1], pivotRange[1]);
                    }
                }
                break;
        }
    }

    /**
     * Returns the end bounds to print. These come from the embedded range's end when embedding is
     * suspended, and otherwise from the print area's end, or from content when no print area is
     * set. Returns null when every index down to 0 is hidden.
     */
    public static int[] getValidRange(SheetModel sheet) {
        int[] range = new int[3];
        boolean emb = EmbedSSUtil.isSuspended();
        String str = PrintRangeManager.getPrintAreaText(sheet.getBook(), sheet);
        if (emb) {
            range = getRangeFromDrawings(sheet);
        } else {
            int rangeType = 0;
            range[2] = sheet.getSheetIndex();
            CellAddress address = str != null && str.length() > 0 ? PrintRangeManager.getPrintAreaRange(sheet.getBook(), sheet) : null;
            if (address != null) {
                // A negative end falls back to the start. A value at the maximum index marks that
                // side as unbounded: the side is flagged in rangeType and reset to -1 so that
                // updateRange recomputes it from content.
                range[0] = address.getEndRow() < 0 ? address.getStartRow() : address.getEndRow();
                if (range[0] == MAX_ROW_INDEX) {
                    rangeType |= 1;
                    range[0] = NO_INDEX;
                }
                range[1] = address.getEndColumn() < 0 ? address.getStartColumn() : address.getEndColumn();
                if (range[1] == MAX_COLUMN_INDEX) {
                    rangeType |= 2;
                    range[1] = NO_INDEX;
                }
            } else {
                rangeType = 3;
                range[1] = NO_INDEX;
                range[0] = NO_INDEX;
            }
            if (rangeType != 0) {
                updateRange(rangeType, sheet, range);
            }
        }
        if (range == null) {
            return null;
        }
        // Trailing hidden rows and columns are trimmed only when no print area text is set.
        // Example: [0] = 10 with rows 9 and 10 hidden becomes 8. If every index down to 0 is
        // hidden, or [0] was already -1, the method returns null.
        if (str == null || str.length() <= 0) {
            int column = range[0];
            while (column >= 0 && sheet.isRowHidden(column)) {
                column--;
            }
            if (column == NO_INDEX) {
                return null;
            }
            range[0] = column;
            int row = range[1];
            while (row >= 0 && sheet.isColumnHidden(row)) {
                row--;
            }
            if (row == NO_INDEX) {
                return null;
            }
            range[1] = row;
        }
        return range;
    }

    private static int[] getRangeFromDrawings(SheetModel sheet) {
        CellBlock range = (CellBlock) sheet.getEmbeddedRanges().elementAt(0);
        int column = range.getEndRow();
        int row = range.getEndColumn();
        return new int[] {column, row, sheet.getSheetIndex()};
    }
    
	
	/**
	 * True when the style is non-null and at least one of its seven has flags is set.
	 */
	public static boolean isActive(CellStyle style) {
		if (style == null) {
			return false;
		}

		if (!style.hasFill && !style.hasBorder && !style.hasFont && !style.hasAlignment && !style.hasNumberFormat && !style.hasProtection && !style.hasPattern) {
			return false;
		}

		return true;
	}
    
    /**
     * Returns the first cached range whose [2] equals page, skipping null entries. Returns null
     * when the cache is unset or nothing matches.
     */
    public static int[] findRangeBySheet(int page) {
        if (cache == null)
            return null;
        for (int ii = 0; ii < cache.length; ii++) {
            if (cache[ii] == null)
                continue;
            if (cache[ii][2] != page)
                continue;
            return cache[ii];
        }
        return null;
    }

    /**
     * Returns the sheet's row extent, passed through the LIST extension's getBottomLimit when the
     * book has one. Callers subtract 1 to get an index.
     */
    public static int getLastColumn(SheetModel sheet)
    {
		ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
		if(list != null){
			return list.getBottomLimit(sheet, sheet.getRowExtent(), 0, MAX_COLUMN_INDEX);
		}
		return sheet.getRowExtent();
    }

    /**
     * Column-extent counterpart of getLastColumn, using getRightLimit.
     */
    public static int getLastRow(SheetModel sheet) 
    {
		ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
		if(list != null){
			return list.getRightLimit(sheet, sheet.getColumnExtent(), 0, MAX_ROW_INDEX);
		}
		return sheet.getColumnExtent();
    }

    /**
     * Same pattern, applied to one row's extent.
     */
    public static int getLastColumnAt(SheetModel sheet, int row)
    {
        ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
        if(list != null){
            return list.getBottomLimit(sheet, sheet.getRowExtentAt(row), 0, MAX_COLUMN_INDEX);
        }
        return sheet.getRowExtentAt(row);
    }

    public static int getLastRowAt(SheetModel sheet, int col) 
    {
        ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
        if(list != null){
            return list.getRightLimit(sheet, sheet.getColumnExtentAt(col), 0, MAX_ROW_INDEX);
        }
        return sheet.getColumnExtentAt(col);
    }

    /**
     * The In variants limit both the extent and the LIST lookup to the span from start to end.
     */
    public static int getLastColumnIn(SheetModel sheet, int start, int end) 
    {
        ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
        if(list != null){
            return list.getBottomLimit(sheet, sheet.getRowExtentIn(start, end), start, end);
        }
        return sheet.getRowExtentIn(start, end);
    }

    public static int getLastRowIn(SheetModel sheet, int start, int end)
    {
        ShapeList list = (ShapeList) sheet.getBook().getExtension("LIST");
        if(list != null){
            return list.getRightLimit(sheet, sheet.getColumnExtentIn(start, end), start, end);
        }
        return sheet.getColumnExtentIn(start, end);
    }
}
