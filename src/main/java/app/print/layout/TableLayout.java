/*
 * Lays out one printed page of a sheet as a grid of rowCount by columnCount cells, followed by
 * extra chart cell objects, with cells numbered from startIndex. A caller fills it through init or
 * setLayoutData, setDimensions and setCellRange, and then asks getCell or getCellSizes for an
 * index. Each index is split into a grid column and row according to the down-then-over print
 * order. Border offsets and lines live in up to three BorderSpec slots chosen by row type.
 * adjustCell writes an edited width back to the sheet, removing the scale and the row header width
 * that getCellSizes added.
 */
package app.print.layout;

import app.cell.comment.DocFlags;
import app.hyperlink.LinkUtil;
import app.common.CellFactory;
import app.model.sheet.ChartCellContent;
import app.model.PrintCellSource;
import app.model.sheet.SheetModel;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.render.style.ObjectInfo;
import app.sheet.layout.SheetLayoutUtils;

import emo.file.print.PrintSettings;

public class TableLayout extends app.model.sheet.LayoutPage implements PrintCellSource {
    
    // ==================== Offset Fields ====================
    private float offsetX;         
    private float offsetY;         
    
    // ==================== Sheet and Rendering Fields ====================
    private SheetModel sheet;      
    private NodeRef renderer; 
    private ChartCellContent[] cellObjects; 
    
    private int rowCount;          
    private int columnCount;       
    
    /**
     * Parallel per-position arrays. startColumns and startRows are read by grid column, while
     * columnWidths and rowHeights are read by grid row. getCellSizes reads a row's columnWidths
     * and rowHeights entries as the first and last sheet column it lists.
     */
    private int[] startColumns;    
    private int[] startRows;       
    private int[] columnWidths;    
    private int[] rowHeights;      
    
    // ==================== Border and Cell Range Fields ====================
    private CellRange cellRange;   
    /**
     * Slot choice by row type: primary for type 0 and secondary for type 1. The default slot is
     * used for any other type, or when the matching slot is null.
     */
    private BorderSpec primaryBorder;  
    private BorderSpec secondaryBorder; 
    private BorderSpec defaultBorder;   
    
    /**
     * Multiplier applied to sheet column widths in getCellSizes and divided out again in
     * adjustCell.
     */
    private float scale;           
    
    // ==================== Index Range Fields ====================
    private int startIndex;        
    private int endIndex; 
    
    private CellFactory cellFactory;
    
    /**
     * Drops the references to the sheet, renderer, arrays, border slots, range and factory. Unlike
     * clearAll, it leaves the offsets, counts, scale and start and end indexes as they were.
     */
    public void reset() {
        this.sheet = null;
        this.renderer = null;
        this.cellObjects = null;
        this.startColumns = null;
        this.startRows = null;
        this.columnWidths = null;
        this.rowHeights = null;
        
        if (primaryBorder != null) {
            primaryBorder.clear();
            primaryBorder = null;
        }
        if (secondaryBorder != null) {
            secondaryBorder.clear();
            secondaryBorder = null;
        }
        if (defaultBorder != null) {
            defaultBorder.clear();
            defaultBorder = null;
        }
        if (cellRange != null) {
            cellRange.clear();
            cellRange = null;
        }
        
        this.cellFactory = null;
    }
    
    /**
     * Performs the same release as reset, and also zeroes the offsets, counts and scale.
     * startIndex and endIndex are still kept.
     */
    public void clearAll() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.rowCount = 0;
        this.columnCount = 0;
        this.sheet = null;
        this.renderer = null;
        this.cellObjects = null;
        this.startColumns = null;
        this.startRows = null;
        this.columnWidths = null;
        this.rowHeights = null;
        this.scale = 0;
        
        if (primaryBorder != null) {
            primaryBorder.clear();
            primaryBorder = null;
        }
        if (secondaryBorder != null) {
            secondaryBorder.clear();
            secondaryBorder = null;
        }
        if (defaultBorder != null) {
            defaultBorder.clear();
            defaultBorder = null;
        }
        if (cellRange != null) {
            cellRange.clear();
            cellRange = null;
        }
        
        this.cellFactory = null;
    }

    public void init(SheetModel sheet, NodeRef renderer, ChartCellContent[] cellObjects) {
        this.sheet = sheet;
        this.renderer = renderer;
        this.cellObjects = cellObjects;
    }
    
    public void setOffsetX(float offset) {
        this.offsetX = offset;
    }
    
    public float getOffsetX() {
        return offsetX;
    }
    
    public void setOffsetY(float offset) {
        this.offsetY = offset;
    }
    
    public float getOffsetY() {
        return offsetY;
    }
    
    public void setSheet(SheetModel sheet) {
        this.sheet = sheet;
    }
    
    public SheetModel getSheet() {
        return sheet;
    }
    
    /**
     * Grid cells plus extra objects: for example, 3 rows by 2 columns with 4 objects gives 6 + 4 =
     * 10.
     */
    public int getCellCount() {
        int structuredCellCount = rowCount * columnCount;
        
        int objectCellCount = (cellObjects != null) ? cellObjects.length : 0;
        
        return structuredCellCount + objectCellCount;
    }
    
    /**
     * Argument order is columns first, then rows.
     */
    public void setDimensions(int columnCount, int rowCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }
    
    /**
     * Replaces slots with fresh, empty specs. The default slot is always recreated, primary only
     * when isPrimaryRow is true, and secondary only when isSecondaryRow is true. A slot that is
     * not recreated keeps its old spec.
     */
    public void createBorders(boolean isPrimaryRow, boolean isSecondaryRow) {
        if (isPrimaryRow) {
            primaryBorder = new BorderSpec();
        }
        
        if (isSecondaryRow) {
            secondaryBorder = new BorderSpec();
            defaultBorder = new BorderSpec();
        } else {
            defaultBorder = new BorderSpec();
        }
    }
    
    public void setOffsets(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }
    
    /**
     * Writes the four offsets into one slot, creating the slot on first use. Primary wins when
     * both flags are true, and the default slot is used when neither flag is set.
     */
    public void setBorderBounds(boolean isPrimaryRow, boolean isSecondaryRow, 
                               float left, float top, float right, float bottom) {
        BorderSpec border;
        
        if (isPrimaryRow) {
            if (primaryBorder == null) {
                primaryBorder = new BorderSpec();
            }
            border = primaryBorder;
        } else if (isSecondaryRow) {
            if (secondaryBorder == null) {
                secondaryBorder = new BorderSpec();
            }
            border = secondaryBorder;
        } else {
            if (defaultBorder == null) {
                defaultBorder = new BorderSpec();
            }
            border = defaultBorder;
        }
        
        border.left = left;
        border.top = top;
        border.right = right;
        border.bottom = bottom;
    }
    
    /**
     * The slot is chosen exactly as in setBorderBounds; only the two line styles are written.
     */
    public void setBorderLines(boolean isPrimaryRow, boolean isSecondaryRow, 
                              ObjectInfo startBorder, ObjectInfo endBorder) {
        BorderSpec border;
        
        if (isPrimaryRow) {
            if (primaryBorder == null) {
                primaryBorder = new BorderSpec();
            }
            border = primaryBorder;
        } else if (isSecondaryRow) {
            if (secondaryBorder == null) {
                secondaryBorder = new BorderSpec();
            }
            border = secondaryBorder;
        } else {
            if (defaultBorder == null) {
                defaultBorder = new BorderSpec();
            }
            border = defaultBorder;
        }
        
        border.startBorder = startBorder;
        border.endBorder = endBorder;
    }
    
    public void setRenderer(NodeRef renderer) {
        this.renderer = renderer;
    }

    public NodeRef getRenderer() {
        return renderer;
    }
    
    public ChartCellContent[] getCells() {
        return cellObjects;
    }
    
    public void setCells(ChartCellContent[] cells) {
        this.cellObjects = cells;
    }
    
    public void setLayoutData(SheetModel sheet, int[] startColumns, int[] startRows, 
                             int[] columnWidths, int[] rowHeights, 
                             ChartCellContent[] cellObjects, float scale) {
        this.sheet = sheet;
        this.startColumns = startColumns;
        this.startRows = startRows;
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
        this.cellObjects = cellObjects;
        this.scale = scale;
    }
    
    public void setCellRange(int startRow, int endRow, int startColumn, int endColumn) {
        if (cellRange == null) {
            cellRange = new CellRange();
        }
        cellRange.startRow = startRow;
        cellRange.endRow = endRow;
        cellRange.startColumn = startColumn;
        cellRange.endColumn = endColumn;
    }
    
    public void setStartIndex(int index) {
        this.startIndex = index;
    }
    
    public int getStartIndex() {
        return startIndex;
    }
    
    public void setEndIndex(int index) {
        this.endIndex = index;
    }
    
    /**
     * Argument order is end index first, then start index.
     */
    public void setIndexes(int endIndex, int startIndex) {
        this.endIndex = endIndex;
        this.startIndex = startIndex;
    }
    
    public int getEndIndex() {
        return endIndex;
    }
    
    /**
     * Side codes 4, 8, 1 and 2 map to left, top, right and bottom. Any other code, or having no
     * slot at all, yields 0. A row type whose own slot is null falls back to the default slot.
     */
    public float getBorderValue(byte rowType, byte side) {
        BorderSpec border;
        
        if (primaryBorder != null && rowType == 0) {
            border = primaryBorder;
        } else if (secondaryBorder != null && rowType == 1) {
            border = secondaryBorder;
        } else {
            border = defaultBorder;
        }
        
        if (border == null) {
            return 0;
        }
        
        switch (side) {
            case 4:
                return border.left;
            case 8:
                return border.top;
            case 1:
                return border.right;
            case 2:
                return border.bottom;
            default:
                return 0;
        }
    }
    
    /**
     * Uses the same slot fallback as getBorderValue. Returns the start line when isStartIndex is
     * true and the end line otherwise, or null when no slot exists.
     */
    public ObjectInfo getBorderLine(byte rowType, boolean isStartIndex) {
        BorderSpec border;
        
        if (primaryBorder != null && rowType == 0) {
            border = primaryBorder;
        } else if (secondaryBorder != null && rowType == 1) {
            border = secondaryBorder;
        } else {
            border = defaultBorder;
        }
        
        if (border == null) {
            return null;
        }
        
        return isStartIndex ? border.startBorder : border.endBorder;
    }
    
    public void setCellFactory(CellFactory cellFactory) {
        this.cellFactory = cellFactory;
    }
    
    /**
     * True when the index lies at or past the end of the grid, that is, on an extra object or
     * beyond the last one.
     */
    public boolean isBeyondCells(int index) {
        int relativeIndex = index - this.startIndex;
        int structuredCellCount = rowCount * columnCount;
        
        return relativeIndex - structuredCellCount >= 0;
    }
    
    /**
     * A grid index yields a cell obtained from the factory and laid out for its page position. An
     * index past the grid returns the matching extra object, or null past the last one. Without a
     * factory the method returns null, even for extra objects.
     */
    public ChartCellContent getCell(int index) {
        // Check if CellFactory is initialized
        if (cellFactory == null) {
            return null;
        }
        
        // Calculate relative index
        int relativeIndex = index - this.startIndex;
        int structuredCellCount = rowCount * columnCount;
        
        // Check if index exceeds structured table cells
        if (relativeIndex - structuredCellCount >= 0) {
            // Return the extra cell objects after the table cells
            int objectIndex = relativeIndex - structuredCellCount;
            // Example: with startIndex 10 and a 3 by 2 grid, index 17 gives relative index 7, so
            // object slot 7 - 6 = 1.
            if (objectIndex < cellObjects.length) {
                return cellObjects[objectIndex];
            }
            return null;
        }
        
        // Get cell from CellFactory
        ChartCellContent cell = cellFactory.obtain(sheet.getDocument().getViewType());
        
        // Calculate row and column based on printing order
        PrintSettings pageSetup = sheet.getPrintSettings();
        int columnIndex;
        int rowIndex;
        
        // Example with startIndex 10, rowCount 3, columnCount 2 and index 14 (relative index 4):
        // down-then-over gives column 4 / 3 = 1 and row 4 % 3 = 1. The other order gives column 4
        // % 2 = 0 and row 4 / 2 = 2.
        if (pageSetup.isDownThenOver()) {
            // columnIndex = index / rowCount, rowIndex = index % rowCount
            columnIndex = relativeIndex / rowCount;
            rowIndex = relativeIndex % rowCount;
        } else {
            // columnIndex = index % columnCount, rowIndex = index / columnCount
            columnIndex = relativeIndex % columnCount;
            rowIndex = relativeIndex / columnCount;
        }
        
        // Initialize cell with cell range if available
        if (cellRange != null) {
            cell.layoutPage(sheet.getBook(), sheet.getSheetIndex(), startColumns[columnIndex], columnWidths[rowIndex], 
                               startRows[columnIndex], rowHeights[rowIndex], 
                               cellRange.startRow, cellRange.startColumn, cellRange.endRow, cellRange.endColumn,
                               scale, pageSetup);
        } else {
            // Without a cell range, all four range arguments are passed as -1.
            cell.layoutPage(sheet.getBook(), sheet.getSheetIndex(), startColumns[columnIndex], columnWidths[rowIndex], 
                               startRows[columnIndex], rowHeights[rowIndex], 
                               -1, -1, -1, -1,
                               scale, pageSetup);
        }
        
        return cell;
    }
    
    /**
     * Returns two parallel arrays for the grid cell at the index: [0] holds sheet column indexes,
     * and [1] holds their widths scaled and rounded to int, with hidden columns at 0. Returns null
     * when there is no sheet, the sheet is locked, the index is past the grid, or no column was
     * listed.
     */
    public int[][] getCellSizes(int index) {
        if(sheet == null || sheet.isLocked())
            return null;
        // Calculate relative index
        int relativeIndex = index - this.startIndex;
        int structuredCellCount = rowCount * columnCount;
        
        // Check if index exceeds structured table cells
        if (relativeIndex - structuredCellCount >= 0) {
            return null;
        }
        
        // Calculate row and column based on printing order
        PrintSettings pageSetup = sheet.getPrintSettings();
        int columnIndex;
        int rowIndex;
        
        if (pageSetup.isDownThenOver()) {
            // columnIndex = index / rowCount, rowIndex = index % rowCount
            columnIndex = relativeIndex / rowCount;
            rowIndex = relativeIndex % rowCount;
        } else {
            // columnIndex = index % columnCount, rowIndex = index / columnCount
            columnIndex = relativeIndex % columnCount;
            rowIndex = relativeIndex / columnCount;
        }
        
        // Get start and end row/column indices
        int startRowIdx = columnWidths[rowIndex];
        int endRowIdx = rowHeights[rowIndex];
        int startColIdx = 0;
        int endColIdx = 0;
        
        if (cellRange != null) {
            startColIdx = cellRange.startColumn;
            endColIdx = cellRange.endColumn;
        } else {
            startColIdx = -1;
            endColIdx = -1;
        }
        
        int cellCount = 0;
        int baseCount = endRowIdx - startRowIdx + 1;
        
        int[] columnHeights;
        int[] columnSeps;
        // Cell range columns that lie before the page's first column are listed first, clipped so
        // they stop one short of it. Example: range columns 0 to 6 and page columns 5 to 7 clip
        // the range to 0 to 4, giving 5 + 3 = 8 entries.
        if (startColIdx >= 0 && startColIdx < startRowIdx) {
            if (startRowIdx <= endColIdx) {
                endColIdx = startRowIdx - 1;
            }
            columnHeights = new int[baseCount + (endColIdx - startColIdx + 1)];
            columnSeps = new int[columnHeights.length];
            
            // Add the cell range columns lying before the page's first column
            for (int currentRow = startColIdx; currentRow <= endColIdx; currentRow++) {
                columnHeights[cellCount] = (sheet.isColumnHidden(currentRow)) ? 0 : 
                    (int)(sheet.getColumnWidth(currentRow) * scale + 0.5);
                columnSeps[cellCount++] = currentRow;
            }
        } else {
            columnHeights = new int[baseCount];
            columnSeps = new int[columnHeights.length];
        }
        
        // Add main content columns
        for (int currentRow = startRowIdx; currentRow <= endRowIdx; currentRow++) {
            // Widths are scaled and rounded half up: width 65 at scale 1.5 gives (int)(97.5 + 0.5)
            // = 98.
            columnHeights[cellCount] = (sheet.isColumnHidden(currentRow)) ? 0 : 
                (int)(sheet.getColumnWidth(currentRow) * scale + 0.5);
            columnSeps[cellCount++] = currentRow;
        }
        
        // Add row header width if needed
        if (pageSetup.isPrintHeadings()) {
            // The row header width is folded into the first entry, and adjustCell subtracts it
            // again when that column is edited.
            columnHeights[0] += SheetLayoutUtils.getRowHeaderWidth(sheet.getBook(), startRows[columnIndex], scale);
        }
        
        // Return null if no valid content
        if (cellCount == 0) {
            return null;
        }
        
        return new int[][] { columnSeps, columnHeights };
    }
    
    /**
     * Writes an edited scaled width (newHeight) back to the sheet column numbered columnHeight. A
     * missing or locked sheet and a negative column are ignored.
     */
    public void adjustCell(int index, int columnHeight, int newHeight, DocumentModel doc) {
        SheetModel sheet = this.getSheet();
        
        // Early exit if sheet is null or locked
        if (sheet == null || sheet.isLocked()) {
            return;
        }
        
        // Validate column index
        if (columnHeight < 0) {
            return;
        }
        
        PrintSettings pageSetup = sheet.getPrintSettings();
        
        // Adjust for row header if presented
        if (pageSetup.isPrintHeadings()) {
            int pageIndex = index - this.startIndex;
            int columnPosition;
            int pageNumber;
            
            if (pageSetup.isDownThenOver()) {
                columnPosition = pageIndex / rowCount;
                pageNumber = pageIndex % rowCount;
            } else {
                columnPosition = pageIndex % columnCount;
                pageNumber = pageIndex / columnCount;
            }
            
            // Subtract the header width on the first listed column, a prepended one if present
            int firstColumn = columnWidths[pageNumber];
            // Mirrors getCellSizes: when a cell range column comes before the page's first column,
            // that range column is the first listed entry and carries the header width.
            if (cellRange != null && cellRange.startColumn >= 0 && cellRange.startColumn < firstColumn) {
                firstColumn = cellRange.startColumn;
            }
            if (columnHeight == firstColumn) {
                newHeight -= SheetLayoutUtils.getRowHeaderWidth(
                    sheet.getBook(), startRows[columnPosition], scale);
            }
        }
        
        // Apply new height or hide if height is 0 or negative
        if (newHeight <= 0) {
            // A result of zero or below, which the header subtraction can produce, hides the
            // column. Otherwise the width is divided back by scale with half-up rounding, so 98 at
            // scale 1.5 gives (int)(65.33 + 0.5) = 65.
            sheet.setColumnHidden(columnHeight, true);
        } else {
            // Scale height back to standard units
            int scaledHeight = (int)(newHeight / scale + 0.5);
            
            // Apply new height
            sheet.setColumnWidth(columnHeight, scaledHeight, true);
            
            // Unhide if currently hidden, otherwise refresh row links
            if (sheet.isColumnHidden(columnHeight)) {
                // A hidden column is unhidden after its width is set. A visible column instead has
                // its links refreshed through refreshLinksInRows.
                sheet.setColumnHidden(columnHeight, false);
            } else {
                LinkUtil.refreshLinksInRows(new int[] {columnHeight}, sheet);
            }
        }
        
        // Invalidate the drawing layout
        sheet.getDrawingModel().getLayout().invalidate();
    }
    
    /**
     * Expects the sheet to be set; returns 0 when the sheet has no print settings.
     */
    public int getPageWidth() {
        PrintSettings pageSetup = sheet.getPrintSettings();
        return (pageSetup == null) ? 0 : pageSetup.getPageWidth();
    }
    
    public int getPageHeight() {
        PrintSettings pageSetup = sheet.getPrintSettings();
        return (pageSetup == null) ? 0 : pageSetup.getPageHeight();
    }
    
    /**
     * Hands a cell from getCell back to the factory's recycle, and does nothing when no factory is
     * set.
     */
    public void releaseCell(ChartCellContent cell) {
        if (cellFactory != null) {
            cellFactory.recycle(cell);
        }
    }
}
